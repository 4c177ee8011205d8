// Stand-in for the selfie camera's GL renderer (not rebuilt; GL does not run here): it holds the filter but draws
// nothing. setUpCamera makes it the camera's preview callback and starts the preview. While mRenderer.isSave is
// set, the next preview frame (NV21, converted to ARGB here: YuvImage's JPEG encoder has no native on this host)
// becomes the picture, mirrored when flipped (front camera) and turned clockwise by the given degrees, as the
// preview shows it; the flag is cleared, FinalScreen.finalBitmap is set and FinalScreen is opened from the main
// thread.
package com.renlara.photoeditor.selfie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.renlara.photoeditor.pip.FinalScreen;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MGPUImage {
    public final Renderer mRenderer = new Renderer();
    private final Context context;
    private int degrees;
    private boolean flipHorizontal, flipVertical;
    GPUImageFilter filter;

    public class Renderer implements Camera.PreviewCallback {
        public boolean isSave;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (!isSave || data == null) {
                return;
            }
            isSave = false;
            Camera.Size size = camera.getParameters().getPreviewSize();
            Bitmap frame = com.renlara.photoeditor.pip.render.MGPUImage.toBitmap(data, size.width, size.height);
            Matrix matrix = new Matrix();
            matrix.setScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
            matrix.postRotate(degrees);
            FinalScreen.finalBitmap = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(new Intent(context, FinalScreen.class));
                }
            });
        }
    }

    public MGPUImage(Context context) {
        this.context = context;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        // Nothing is drawn into the view: the stand-in has no GL renderer.
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.degrees = degrees;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        camera.setPreviewCallback(mRenderer);
        camera.startPreview();
    }

    public void requestRender() {
        // Nothing to draw without GL.
    }
}
