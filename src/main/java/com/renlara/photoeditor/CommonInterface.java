/*
 * Declares an editable element that exposes its bitmap along with a center position, rotation
 * angle and scale factor, each with a getter and setter.
 */
package com.renlara.photoeditor;

import android.graphics.Bitmap;

public interface CommonInterface {

    public Bitmap getBitmap();
    public float getCenterX() ;
    public float getCenterY() ;
    public float getAngle() ;
    public  float getmScaleFactor() ;
    public void setCenterX(float centerX) ;
    public void setCenterY(float centerY) ;
    public void setAngle(float angle) ;
    public void setmScaleFactor(float mScaleFactor) ;
}
