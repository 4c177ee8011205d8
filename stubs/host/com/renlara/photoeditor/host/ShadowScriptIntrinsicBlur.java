// Host stand-in (Robolectric shadow): RenderScript's natives do nothing under Robolectric, so EditView's blur would
// come back transparent; this passes the picture through unblurred. Registered in robolectric.properties.
package com.renlara.photoeditor.host;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** forEach(out) copies the input allocation's pixels to out (identity "blur"). */
@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {
    private Allocation input;

    @Implementation
    protected void setInput(Allocation ain) { input = ain; }

    @Implementation
    protected void forEach(Allocation aout) {
        ShadowAllocation in = Shadow.extract(input);
        ShadowAllocation out = Shadow.extract(aout);
        out.written = in.pixels();
    }
}
