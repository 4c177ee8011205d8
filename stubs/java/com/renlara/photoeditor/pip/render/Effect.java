// SHELL (stand-in for the camera renderer's effect layer): finished by the pip helper.
package com.renlara.photoeditor.pip.render;

import android.graphics.Bitmap;

import com.renlara.photoeditor.pip.EffectItem;
import com.renlara.photoeditor.pip.EffectVertexInfo;

import java.util.ArrayList;

public class Effect {
    public Bitmap mBitmap;
    public boolean isMask, isFrame, fliphorizontal;

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setScaleFactor(float scaleFactor, EffectItem item) {
    }

    public void calculateVertices(float[] vertexes, int width) {
    }

    public void setEffectVertexInfoList(ArrayList<EffectVertexInfo> list, int width) {
    }
}
