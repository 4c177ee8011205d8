/*
 * Holds the state of one placed sticker: its center point, a scale factor that starts at 1.0, a
 * rotation angle and its bitmap, all read and changed through getters and setters. The
 * CommonInterface methods getmScaleFactor, setmScaleFactor and getBitmap use the same fields as
 * the sticker accessors, so getBitmap and getThumb return the same bitmap.
 */
package com.renlara.photoeditor;

import android.graphics.Bitmap;

public class StickerInfo implements CommonInterface{
    float cx,cy,scalefactor =1.0f,angle;
    Bitmap thumb;

    public StickerInfo(float cx, float cy,Bitmap thumb) {
        this.cx = cx;
        this.cy = cy;
        this.thumb=thumb;
    }

    @Override
    public float getmScaleFactor() {
        return scalefactor;
    }

    @Override
    public Bitmap getBitmap() {
        return thumb;
    }

    @Override
    public void setmScaleFactor(float mScaleFactor) {
        this.scalefactor = mScaleFactor;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public float getAngle() {
        return angle;
    }

    public void setCenterX(float cx) {
        this.cx = cx;
    }

    public void setCenterY(float cy) {
        this.cy = cy;
    }

    public float getCenterX() {
        return cx;
    }

    public float getCenterY() {
        return cy;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }
    /**
     * Both size getters read thumb, so a non-null bitmap must be set before they are called.
     */
    public int getBitmapWidth()
    {
        return thumb.getWidth();
    }
    public int getBitmapHeight()
    {
        return thumb.getHeight();
    }
}
