// Stand-in for GPUImage's lookup-table filter (the library fork is not served): holds the table; draws nothing.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {
    Bitmap lookup;

    public void setBitmap(Bitmap lookup) {
        this.lookup = lookup;
    }
}
