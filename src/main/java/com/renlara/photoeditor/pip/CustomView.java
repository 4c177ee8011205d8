package com.renlara.photoeditor.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.renlara.photoeditor.LoadBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows the picked photo placed in an effect: the photo, softened, fills the picture; a sharp copy
 * fills each window of the effect, cut by its mask (opaque where the photo goes), and the effect's
 * source image, when it has one, goes over it. Window edges are in the mask's pixels, scaled with
 * the mask to the largest size that fits the view.
 */
public class CustomView extends View {
    Bitmap photo, softPhoto, mask, source;
    EffectItem effectItem;
    final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setUriPhoto() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        photo = LoadBitmap.decodeSampledBitmapFromUri(GalleryActivity.uri, metrics.widthPixels, metrics.widthPixels, getContext());
        softPhoto = null;
        if (photo != null) {
            Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, photo.getWidth() / 8),
                    Math.max(1, photo.getHeight() / 8), true);
            softPhoto = Bitmap.createScaledBitmap(small, photo.getWidth(), photo.getHeight(), true);
        }
        invalidate();
    }

    public void setEffectItem(EffectItem effectItem) {
        this.effectItem = effectItem;
        mask = loadBitmap(effectItem.getMaskPath());
        source = effectItem.isHasSource() ? loadBitmap(effectItem.getSourcePath()) : null;
        invalidate();
    }

    Bitmap loadBitmap(String path) {
        if (effectItem.isFromDevice) {
            return BitmapFactory.decodeFile(path);
        }
        try {
            InputStream is = getContext().getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The size of the picture inside a w x h area: the mask's shape, or the photo's without an effect.
     */
    int[] pictureSize(int w, int h) {
        Bitmap shape = mask != null ? mask : photo;
        float scale = Math.min(w * 1f / shape.getWidth(), h * 1f / shape.getHeight());
        return new int[]{Math.max(1, Math.round(shape.getWidth() * scale)), Math.max(1, Math.round(shape.getHeight() * scale))};
    }

    void drawPicture(Canvas canvas, int w, int h) {
        RectF all = new RectF(0, 0, w, h);
        if (mask == null) {
            canvas.drawBitmap(photo, null, all, paint);
            return;
        }
        canvas.drawBitmap(softPhoto, centreCrop(softPhoto, all), all, paint);
        float scale = w * 1f / mask.getWidth();
        ArrayList<RectF> windows = new ArrayList<>();
        if (effectItem.isHasSource()) {
            windows.add(new RectF(effectItem.getLeft(), effectItem.getTop(), effectItem.getRight(), effectItem.getBottom()));
        } else {
            for (EffectVertexInfo info : effectItem.getVertexListArrayList()) {
                windows.add(new RectF(info.getLeft(), info.getTop(), info.getRight(), info.getBottom()));
            }
        }
        int layer = canvas.saveLayer(all, null);
        for (RectF window : windows) {
            RectF dst = new RectF(window.left * scale, window.top * scale, window.right * scale, window.bottom * scale);
            canvas.drawBitmap(photo, centreCrop(photo, dst), dst, paint);
        }
        canvas.drawBitmap(mask, null, all, maskPaint);
        canvas.restoreToCount(layer);
        if (source != null) {
            canvas.drawBitmap(source, null, all, paint);
        }
    }

    /** The middle part of the bitmap with the shape of dst; the camera renderer's stand-in uses it too. */
    public static Rect centreCrop(Bitmap bitmap, RectF dst) {
        float scale = Math.max(dst.width() / bitmap.getWidth(), dst.height() / bitmap.getHeight());
        int w = Math.round(dst.width() / scale), h = Math.round(dst.height() / scale);
        int x = (bitmap.getWidth() - w) / 2, y = (bitmap.getHeight() - h) / 2;
        return new Rect(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (photo == null || getWidth() == 0 || getHeight() == 0) return;
        int[] size = pictureSize(getWidth(), getHeight());
        canvas.save();
        canvas.translate((getWidth() - size[0]) / 2f, (getHeight() - size[1]) / 2f);
        drawPicture(canvas, size[0], size[1]);
        canvas.restore();
    }

    /**
     * A new bitmap of the picture as shown, or at the photo's size while the view has none; null
     * without a photo.
     */
    public Bitmap getFinalBitmap() {
        if (photo == null) return null;
        int[] size = getWidth() > 0 && getHeight() > 0 ? pictureSize(getWidth(), getHeight())
                : pictureSize(photo.getWidth(), photo.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(bitmap), size[0], size[1]);
        return bitmap;
    }

    public void recycleBitmap() {
        for (Bitmap bitmap : new Bitmap[]{photo, softPhoto, mask, source}) {
            if (bitmap != null) bitmap.recycle();
        }
        photo = softPhoto = mask = source = null;
    }
}
