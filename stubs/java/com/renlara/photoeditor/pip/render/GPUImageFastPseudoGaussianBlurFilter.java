// Stand-in for the camera renderer's fast blur filter (a GL filter; GL does not run here): holds the radius.
package com.renlara.photoeditor.pip.render;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageFastPseudoGaussianBlurFilter extends GPUImageFilter {
    final float blurSize;

    public GPUImageFastPseudoGaussianBlurFilter(float blurSize) {
        this.blurSize = blurSize;
    }
}
