// Stand-in for one layer of the pip camera's GL renderer (GL does not run here): instead of vertices it
// keeps its bitmap and, for the frame layer, the photo windows in preview pixels (mask pixels times the
// scale factor) and the preview width they belong to; MGPUImage draws the captured picture with them.
package com.renlara.photoeditor.pip.render;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.renlara.photoeditor.pip.EffectItem;
import com.renlara.photoeditor.pip.EffectVertexInfo;

import java.util.ArrayList;

public class Effect {
    public Bitmap mBitmap;
    // flipHorizontal: the GL renderer mirrors the layer with a front camera's texture; MGPUImage
    // mirrors the picture itself before the layers go on, so the windows stay where the effect says.
    public boolean isMask, isFrame, flipHorizontal;
    float scaleFactor = 1f;
    float viewWidth;
    final ArrayList<RectF> windows = new ArrayList<>();

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setScaleFactor(float scaleFactor, EffectItem item) {
        this.scaleFactor = scaleFactor;
    }

    /** One window {left, top, right, bottom} in the pixels of a mask this wide. */
    public void calculateVertices(float[] vertexes, int width) {
        viewWidth = width * scaleFactor;
        windows.add(new RectF(vertexes[0] * scaleFactor, vertexes[1] * scaleFactor,
                vertexes[2] * scaleFactor, vertexes[3] * scaleFactor));
    }

    public void setEffectVertexInfoList(ArrayList<EffectVertexInfo> list, int width) {
        viewWidth = width * scaleFactor;
        for (EffectVertexInfo info : list) {
            calculateVertices(new float[]{info.getLeft(), info.getTop(), info.getRight(), info.getBottom()}, width);
        }
    }
}
