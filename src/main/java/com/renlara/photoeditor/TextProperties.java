/*
 * Holds one layer of CustomTextView: its bitmap, where its centre sits, its scale and angle, plus
 * the text, colours, size and typeface it was drawn with. The transform getters and setters
 * implement CommonInterface, so a layer can be moved, scaled and rotated through that interface.
 * getBitmap and getTextBitmap return the same field, and setTextBitmap replaces it when the layer
 * is redrawn. The style fields are plain values filled in through their setters.
 */
package com.renlara.photoeditor;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * One text layer (or the background image) of CustomTextView: its bitmap, centre, scale, angle,
 * and the text style the bitmap was drawn with.
 */
public class TextProperties implements CommonInterface {
    /**
     * scalefactor starts at 1 so a new layer draws at its bitmap's own size; angle starts at
     * Java's default of 0.
     */
    float cx, cy, scalefactor = 1.0f, angle;
    Bitmap textBitmap;
    String text;
    int textColor, backgroundColor;
    float textSize;
    Typeface typeface;

    public TextProperties(float cx, float cy, Bitmap textBitmap) {
        this.cx = cx;
        this.cy = cy;
        this.textBitmap = textBitmap;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextBitmap(Bitmap textBitmap) {
        this.textBitmap = textBitmap;
    }

    public Bitmap getTextBitmap() {
        return textBitmap;
    }

    /**
     * Needs a non-null textBitmap; the width and height come straight from the bitmap.
     */
    public int getBitmapWidth() {
        return textBitmap.getWidth();
    }

    public int getBitmapHeight() {
        return textBitmap.getHeight();
    }

    /**
     * Returns the same bitmap as getTextBitmap, under the interface's name.
     */
    @Override
    public Bitmap getBitmap() {
        return textBitmap;
    }

    @Override
    public float getCenterX() {
        return cx;
    }

    @Override
    public float getCenterY() {
        return cy;
    }

    @Override
    public float getAngle() {
        return angle;
    }

    /**
     * Exposes scalefactor under the method name CommonInterface uses.
     */
    @Override
    public float getmScaleFactor() {
        return scalefactor;
    }

    @Override
    public void setCenterX(float centerX) {
        this.cx = centerX;
    }

    @Override
    public void setCenterY(float centerY) {
        this.cy = centerY;
    }

    @Override
    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    public void setmScaleFactor(float mScaleFactor) {
        this.scalefactor = mScaleFactor;
    }
}
