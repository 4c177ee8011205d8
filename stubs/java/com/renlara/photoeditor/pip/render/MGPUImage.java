// Stand-in for the pip camera's GL renderer (GL does not run here; nothing is drawn on the GLSurfaceView).
// setUpCamera makes it the camera's preview callback and starts the preview. While isCreated is set, the
// next preview frame (NV21) becomes the picture: converted to a Bitmap, turned and mirrored as the preview
// shows it, cut square, softened when the blur filter is set; the camera picture is drawn again into each
// window of the frame layer, cut by the mask (opaque where the photo goes), the source drawn over it. Then
// the flag is cleared, FinalScreen.finalBitmap set and the registered callback's onBitmapLoaded() posted to
// the main thread.
package com.renlara.photoeditor.pip.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.renlara.photoeditor.pip.CustomView;
import com.renlara.photoeditor.pip.FinalScreen;
import com.renlara.photoeditor.pip.LoadEffectThumbCallback;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MGPUImage {
    public static boolean isCreated;
    public final Renderer mRenderer = new Renderer();
    GPUImageFilter filter;
    Effect frame, mask, source;
    LoadEffectThumbCallback callback;
    int degrees;
    boolean flipHorizontal, flipVertical;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class Renderer {
        // The GL renderer mirrors the effect with it; here the picture is mirrored instead.
        public boolean effectFlipHorizontal;
    }

    final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (!isCreated) return;
            isCreated = false;
            Camera.Size size = camera.getParameters().getPreviewSize();
            FinalScreen.finalBitmap = compose(toBitmap(data, size.width, size.height));
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapLoaded();
                    }
                });
            }
        }
    };

    public MGPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        // No GL: the view shows nothing.
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.degrees = degrees;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
    }

    public void setEffects(Effect frame, Effect mask, Effect source) {
        this.frame = frame;
        this.mask = mask;
        this.source = source;
    }

    public void loadBitmapCallback(LoadEffectThumbCallback callback) {
        this.callback = callback;
    }

    Bitmap compose(Bitmap frameBitmap) {
        int side = Math.min(frameBitmap.getWidth(), frameBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        Bitmap picture = Bitmap.createBitmap(frameBitmap, (frameBitmap.getWidth() - side) / 2,
                (frameBitmap.getHeight() - side) / 2, side, side, matrix, true);

        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        RectF all = new RectF(0, 0, side, side);
        Bitmap background = picture;
        if (filter instanceof GPUImageFastPseudoGaussianBlurFilter) {
            int step = Math.max(2, Math.round(((GPUImageFastPseudoGaussianBlurFilter) filter).blurSize));
            background = Bitmap.createScaledBitmap(picture, Math.max(1, side / step), Math.max(1, side / step), true);
        }
        canvas.drawBitmap(background, null, all, paint);
        if (frame == null || mask == null || mask.mBitmap == null || frame.viewWidth <= 0) return out;

        float k = side / frame.viewWidth;
        RectF maskRect = new RectF(0, 0, mask.mBitmap.getWidth() * frame.scaleFactor * k,
                mask.mBitmap.getHeight() * frame.scaleFactor * k);
        int layer = canvas.saveLayer(all, null);
        for (RectF w : frame.windows) {
            RectF window = new RectF(w.left * k, w.top * k, w.right * k, w.bottom * k);
            canvas.drawBitmap(picture, CustomView.centreCrop(picture, window), window, paint);
        }
        Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask.mBitmap, null, maskRect, maskPaint);
        canvas.restoreToCount(layer);
        if (source != null && source.mBitmap != null) {
            canvas.drawBitmap(source.mBitmap, null, maskRect, paint);
        }
        return out;
    }

    /** NV21: a full-size Y plane, then V and U interleaved for each 2x2 block (BT.601). Also the selfie renderer's. */
    public static Bitmap toBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            int uv = width * height + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = nv21[j * width + i] & 0xff;
                int v = (nv21[uv + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (i & ~1) + 1] & 0xff) - 128;
                int r = clamp(y + 1.402f * v), g = clamp(y - 0.344f * u - 0.714f * v), b = clamp(y + 1.772f * u);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    static int clamp(float c) {
        return Math.max(0, Math.min(255, Math.round(c)));
    }
}
