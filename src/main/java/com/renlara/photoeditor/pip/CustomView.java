package com.renlara.photoeditor.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

// SHELL: finished by the pip helper.
public class CustomView extends View {

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUriPhoto() {
    }

    public void setEffectItem(EffectItem effectItem) {
    }

    public Bitmap getFinalBitmap() {
        return null;
    }

    public void recycleBitmap() {
    }
}
