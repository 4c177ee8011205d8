// Host stand-in (Robolectric shadow): RenderScript's natives do nothing under Robolectric, so EditView's blur would
// come back transparent; this passes the picture through unblurred. Registered in robolectric.properties.
package com.renlara.photoeditor.host;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * RenderScript's natives are no-ops under Robolectric, so copyTo() leaves the target bitmap untouched.
 * This makes an allocation hand back the pixels of the bitmap it was created from (or that a
 * script "wrote" into it, see ShadowScriptIntrinsicBlur): a pass-through "blur".
 */
@Implements(Allocation.class)
public class ShadowAllocation {
    @RealObject private Allocation real;
    Bitmap written;

    Bitmap pixels() {
        return written != null ? written : ReflectionHelpers.<Bitmap>getField(real, "mBitmap");
    }

    @Implementation
    protected void copyTo(Bitmap b) {
        Bitmap src = pixels();
        if (src == null || src == b) return;
        int w = Math.min(src.getWidth(), b.getWidth()), h = Math.min(src.getHeight(), b.getHeight());
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        b.setPixels(px, 0, w, 0, 0, w, h);
    }
}
