// SHELL (stand-in for the selfie camera's GL renderer): finished by the selfie helper.
package com.renlara.photoeditor.selfie;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MGPUImage {
    public final Renderer mRenderer = new Renderer();

    public static class Renderer {
        public boolean isSave;
    }

    public MGPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
    }

    public void requestRender() {
    }
}
