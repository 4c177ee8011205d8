// SHELL (stand-in for the pip camera's GL renderer): finished by the pip helper.
package com.renlara.photoeditor.pip.render;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.renlara.photoeditor.pip.LoadEffectThumbCallback;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MGPUImage {
    public static boolean isCreated;
    public final Renderer mRenderer = new Renderer();

    public static class Renderer {
        public boolean effectFilpHorizontal;
    }

    public MGPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
    }

    public void setEffects(Effect frame, Effect mask, Effect source) {
    }

    public void loadBitmapCallback(LoadEffectThumbCallback callback) {
    }
}
