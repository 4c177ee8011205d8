/*
 * Holds one text sticker's bitmap and its placement: centre, angle and scale. The scale starts at
 * 1 and the angle at 0, so a new sticker draws at its bitmap's size, unrotated. Width and height
 * come from the bitmap, which must not be null.
 */
package com.renlara.photoeditor.insta;

import android.graphics.Bitmap;

/**
 * A text sticker on EditView: its bitmap, centre, angle and scale.
 */
public class TextBitmapProperties {
    Bitmap textBitmap;
    float cx, cy, angle, scaleFactor = 1f;

    public TextBitmapProperties(Bitmap textBitmap, float cx, float cy) {
        this.textBitmap = textBitmap;
        this.cx = cx;
        this.cy = cy;
    }

    public float getCenterX() {
        return cx;
    }

    public void setCenterX(float cx) {
        this.cx = cx;
    }

    public float getCenterY() {
        return cy;
    }

    public void setCenterY(float cy) {
        this.cy = cy;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public int getBitmapWidth() {
        return textBitmap.getWidth();
    }

    public int getBitmapHeight() {
        return textBitmap.getHeight();
    }
}
