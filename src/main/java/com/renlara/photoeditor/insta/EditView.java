/*
 * Composites an edit into a square offscreen bitmap the width of the screen: a colour fill or
 * blurred background, a photo the user drags, rotates and pinch-scales, an optional shape overlay,
 * and movable text stickers on top. onDraw rebuilds that bitmap through drawBitmap and copies it
 * to the screen, and setFinalBitmap passes the same bitmap on. On finger down, touch handling
 * picks one target, the topmost sticker or else the photo, and later drags, rotations and pinches
 * change only that target. The photo and the blur source are read from static fields of
 * EditorActivity when init runs.
 */
package com.renlara.photoeditor.insta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;

import com.renlara.photoeditor.R;
import com.renlara.photoeditor.pip.FinalScreen;

import java.util.ArrayList;

public class EditView extends View {

    public EditView(Context context) {
        super(context);
        init(context);
    }

    public EditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    float scaleFactor = 1;// Scale factor for shape
    float photo_scalefactor = 1;//Scale factor for photo
    float bg_scalefactor = 1;//Scale factor for blur background
    Bitmap mainTransBitmap, photo, orgBitmap, bg, shape;
    Canvas mainTransCanvas;
    Context context;
    int bg_color;
    int width, height;
    /**
     * cx and cy are the photo centre in offscreen coordinates, x and y the last handled touch
     * point, mx and my the current one, and dx and dy the step between them.
     */
    float cx, cy, x, y, mx, my, dx, dy;

    BlurMaskFilter blurMaskFilter;
    ScaleGestureDetector mScaleGesture;

    /**
     * setShape does not change this flag, so the shape only appears once isShape is set to true.
     */
    boolean isShape = false;
    boolean isBg = true;
    /**
     * isImageTouch and isTextBitmap are decided on finger down and choose what later moves,
     * pinches and long presses act on.
     */
    boolean isImageTouch = false;
    float shift = 20f;
    boolean isTextBitmap = false;

    /**
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25.
     */
    private static final float BLUR_RADIUS = 12.5f;

    /**
     * Kept in drawing order, so the last entry is drawn on top; a touched sticker is moved to the
     * end.
     */
    ArrayList<TextBitmapProperties> textBitmapArrayList;
    TextBitmapProperties textBitmapProperties;

    public void init(Context context) {
        textBitmapArrayList = new ArrayList<>();
        bg_color = Color.GRAY;
        shape = BitmapFactory.decodeResource(context.getResources(), R.drawable.shape_1);
        photo = EditorActivity.orgBitmap;
        this.context = context;
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
        // Square and sized from the screen width rather than the view size, so a 1080 by 2340
        // screen gives a 1080 by 1080 canvas.
        mainTransBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        mainTransCanvas = new Canvas(mainTransBitmap);
        blurMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
        orgBitmap = EditorActivity.secondBitmap;
        if (orgBitmap != null) {
            bg = blur(orgBitmap, BLUR_RADIUS);
        }
        // The photo starts centred; cy also uses the width because the bitmap is square.
        cx = mainTransBitmap.getWidth() * 0.5f;
        cy = mainTransBitmap.getWidth() * 0.5f;
        mScaleGesture = new ScaleGestureDetector(context, new ScaleListener());

        if (photo == null) {
            // This runs after the blur step, so with no photo this drawable replaces any blurred
            // background.
            bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.backg);
        }
        float density = context.getResources().getDisplayMetrics().density;
        mDetector = new GestureDetectorCompat(context, new MyGestureListener());
        shift = density * 6;
        // Must come last because it reads bg, shape and photo.
        calculateScaleFactor();
    }

    /**
     * Recentres the photo, refits its scale and clears its rotation, but does not invalidate, so
     * the caller must trigger the redraw.
     */
    public void resetPhoto() {
        cx = mainTransBitmap.getWidth() * 0.5f;
        cy = mainTransBitmap.getWidth() * 0.5f;
        calculateScaleFactor();
        angle = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Rebuilds the offscreen image on every frame, so any state change since the last frame
        // shows here.
        drawBitmap();
        canvas.drawBitmap(mainTransBitmap, 0, 0, null);
        canvas.restore();
    }

    /**
     * Copies img into a mutable ARGB_8888 bitmap and blurs from img into that copy with
     * RenderScript. Null input returns null. On API 17 or lower, or if the script throws (for
     * example with a radius of 0 or above 25), the exception is swallowed and the copy comes back
     * unblurred.
     */
    public Bitmap blur(Bitmap img, float rad) {
        if (null == img)
            return null;

        Bitmap bitmap = img.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, img);
        Allocation output = Allocation.createFromBitmap(rs, bitmap);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                script.setRadius(rad);
                script.setInput(input);
                script.forEach(output);
                output.copyTo(bitmap);
                script.destroy();
            }catch (Exception ignored){}
        }
        // Because the try block catches every exception, these resources are released on every
        // path.
        input.destroy();
        output.destroy();
        rs.destroy();
        return bitmap;
    }

    /**
     * A radius above 0 first takes a fresh copy of secondBitmap. A radius of 0 reuses the current
     * orgBitmap, and blur then returns it unblurred. Nothing happens to the background while there
     * is no photo.
     */
    public void setBlurMaskFilter(float radius) {
        if (photo != null) {
            if (radius > 0) {
                orgBitmap = Bitmap.createBitmap(EditorActivity.secondBitmap);
            }
            bg = blur(orgBitmap, radius);
            // The new background can have a different size, so the scale is refitted.
            calculateScaleFactor();
        }
        invalidate();
    }

    public void setFinalBitmap() {
        // Passes the offscreen bitmap itself, not a copy, so later redraws change it and
        // recycleBitmap invalidates it.
        FinalScreen.finalBitmap = mainTransBitmap;
    }

    /**
     * Frees every bitmap this view holds; after this call the view must not draw again.
     */
    public void recycleBitmap() {
        if (mainTransBitmap != null) {
            mainTransBitmap.recycle();
            mainTransBitmap = null;
        }
        if (bg != null) {
            bg.recycle();
            bg = null;
        }

        if (shape != null) {
            shape.recycle();
            shape = null;
        }

        if (photo != null) {
            photo.recycle();
            photo = null;
        }

        if (orgBitmap != null) {
            orgBitmap.recycle();
            orgBitmap = null;
        }
    }

    public void setShape(int id) {
        // The new shape is fitted by its height, and the view redraws it only while isShape is
        // true.
        shape = BitmapFactory.decodeResource(getResources(), id);
        calculateScaleFactor();
        invalidate();

    }

    public void setBackground(int color) {
        bg_color = color;
        // Dropping bg leaves only the plain colour until a blur is set again.
        bg = null;
        invalidate();
    }

    /**
     * Fits the background to the width; if the result is shorter than the square, it fits to the
     * height instead. For example, an 800 by 400 background in a 1080 square gives 1.35, which is
     * only 540 high, so the scale becomes 2.7 and the extra width is cropped. The shape is fitted
     * by height. The photo's longer side is fitted, so a 3000 by 4000 photo gets 0.27 and becomes
     * 810 by 1080.
     */
    public void calculateScaleFactor() {
        if (bg != null) {

            bg_scalefactor = (width * 1.0f) / bg.getWidth();
            if (width > (bg_scalefactor * bg.getHeight())) {
                bg_scalefactor = (width * 1.0f) / bg.getHeight();
            }

        }

        if (shape != null) {
            scaleFactor = (width * 1.0f) / shape.getHeight();
        }

        if (photo != null) {
            if (photo.getHeight() > photo.getWidth()) {
                photo_scalefactor = (width * 1.0f) / photo.getHeight();
            } else {
                photo_scalefactor = (width * 1.0f) / photo.getWidth();
            }
        }
    }

    public void drawBitmap() {
        // CLEAR erases the previous frame first, so a translucent bg_color does not build up over
        // repeated draws.
        mainTransCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mainTransCanvas.drawColor(bg_color);

        if (bg != null) {
            mainTransCanvas.save();
            mainTransCanvas.scale(bg_scalefactor, bg_scalefactor, 0, 0);
            mainTransCanvas.drawBitmap(bg, 0, 0, null);
            mainTransCanvas.restore();
        }

        if (photo != null) {

            mainTransCanvas.save();
            // The photo is placed with its centre at cx, cy, then scaled and rotated about that
            // point, so it turns and grows in place.
            mainTransCanvas.rotate(angle, cx, cy);
            mainTransCanvas.scale(photo_scalefactor, photo_scalefactor, cx, cy);
            mainTransCanvas.drawBitmap(photo, cx - photo.getWidth() * 0.5f, cy - photo.getHeight() * 0.5f,
                    null);
            mainTransCanvas.restore();

        }


        // Drawn after the photo and anchored top-left, so the shape covers it.
        if (isShape) {
            mainTransCanvas.save();
            mainTransCanvas.scale(scaleFactor, scaleFactor, 0, 0);
            mainTransCanvas.drawBitmap(shape, 0, 0, null);
            mainTransCanvas.restore();
        }
        if (photo != null) {

            mainTransCanvas.save();

            mainTransCanvas.restore();

        }
        // Drawn last and in list order, so later stickers cover earlier ones.
        for (TextBitmapProperties textBitmapProperties : textBitmapArrayList) {
            mainTransCanvas.save();
            mainTransCanvas.rotate(textBitmapProperties.getAngle(), textBitmapProperties.getCenterX(), textBitmapProperties.getCenterY());
            mainTransCanvas.scale(textBitmapProperties.getScaleFactor(), textBitmapProperties.getScaleFactor(), textBitmapProperties.getCenterX(), textBitmapProperties.getCenterY());
            mainTransCanvas.drawBitmap(textBitmapProperties.textBitmap, textBitmapProperties.getCenterX() - 0.5f * textBitmapProperties.getBitmapWidth(), textBitmapProperties.getCenterY() - 0.5f * textBitmapProperties.getBitmapHeight(), null);
            mainTransCanvas.restore();
        }
    }

    /**
     * Undoes the photo rotation by turning the touch point by minus angle about the centre, then
     * tests it against the unrotated, scaled rectangle. Example: a 1000 by 500 photo at scale 1
     * centred at 540,540 and rotated 90 degrees, touched at 540,940, maps to 940,540, which lies
     * inside 40 to 1040. The caller must ensure photo is not null.
     */
    public boolean isImageTouch(float touchX, float touchY) {

        double cosa = Math.cos(-angle * Math.PI / 180);
        double sina = Math.sin(-angle * Math.PI / 180);

        float left = cx - 0.5f * photo.getWidth() * photo_scalefactor;
        float top = cy - 0.5f * photo.getHeight() * photo_scalefactor;
        float right = cx + 0.5f * photo.getWidth() * photo_scalefactor;
        float bottom = cy + 0.5f * photo.getHeight() * photo_scalefactor;

        double ex = cx + (touchX - cx) * cosa - (touchY - cy) * sina;
        double ey = cy + (touchX - cx) * sina + (touchY - cy) * cosa;

        if (left < ex && ex < right && top < ey && ey < bottom) {
            return true;
        } else {
            return false;
        }
    }

    float angle = 0;
    double preangle;
    double preangleText;
    private GestureDetectorCompat mDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to both detectors first, so long presses and pinches see the same
        // stream as the code below.
        super.onTouchEvent(event);
        mDetector.onTouchEvent(event);
        mScaleGesture.onTouchEvent(event);

        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTextBitmap = false;

                    // Tapping an empty editor asks for a gallery image; this requires the context
                    // to be an EditorActivity.
                    if (photo == null) {
                        ((EditorActivity) context).addImageFromGallery();
                    }

                    x = event.getX();
                    y = event.getY();

                    // Searches from the top sticker down, and stops at the first hit because
                    // isTextBitmapTouch reorders the list when it finds one.
                    for (int i = textBitmapArrayList.size() - 1; i >= 0; i--) {
                        textBitmapProperties = textBitmapArrayList.get(i);
                        if (isTextBitmapTouch(x, y, textBitmapProperties)) {
                            isTextBitmap = true;
                            break;
                        }
                    }

                    // The photo is selected only when no sticker was hit.
                    if (!isTextBitmap && photo != null) {
                        isImageTouch = isImageTouch(x, y);
                    }


                    break;
                case MotionEvent.ACTION_POINTER_DOWN:

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() < 2) {
                        mx = event.getX();
                        my = event.getY();

                        if (isImageTouch) {
                            dx = mx - x;
                            dy = my - y;

                            cx += dx;
                            cy += dy;
                            // Resetting the anchor makes each dx, dy a step rather than a total
                            // since finger down.
                            x = mx;
                            y = my;
                            invalidate();
                        }
                        if (isTextBitmap) {
                            dx = mx - x;
                            dy = my - y;

                            textBitmapProperties.setCenterX(textBitmapProperties.getCenterX() + dx);
                            textBitmapProperties.setCenterY(textBitmapProperties.getCenterY() + dy);
                            x = mx;
                            y = my;
                            invalidate();
                        }


                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only the photo flag is cleared, so isTextBitmap stays set for the long-press
                    // delete dialog until the next finger down.
                    isImageTouch = false;
                    break;
            }
        }
        if (event.getPointerCount() == 2) {
            int maskedAction = event.getAction();
            // A second-finger action carries the pointer index in its upper bits, so it must be
            // masked to match the constants.
            switch (maskedAction & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (isImageTouch) {
                        // Records the second finger's starting angle so that setAngle applies only
                        // the change from here.
                        preangle = rotationAngle(cx, cy, event.getX(1), event.getY(1));
                    }
                    if (isTextBitmap && textBitmapProperties != null) {
                        preangleText = rotationAngle(textBitmapProperties.getCenterX(), textBitmapProperties.getCenterY(), event.getX(1), event.getY(1));
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger that stays down drags on from where it is now.
                    x = event.getX(1 - event.getActionIndex());
                    y = event.getY(1 - event.getActionIndex());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Rotation follows only the second finger around the object's centre; the
                    // first finger's position is not used.
                    mx = event.getX(1);
                    my = event.getY(1);
                    if (isImageTouch) {
                        setAngle(mx, my);
                    }
                    if (isTextBitmap) {
                        setAngleText(mx, my);
                    }
                    break;
            }
        }
        return true;
    }

    public void addTextBitmap(Bitmap bitmap) {
        // The new sticker is centred, selected and placed last, so it is on top.
        textBitmapProperties = new TextBitmapProperties(bitmap, mainTransBitmap.getWidth() * 0.5f, mainTransBitmap.getHeight() * 0.5f);
        textBitmapArrayList.add(textBitmapProperties);
        invalidate();

    }

    /**
     * Uses the same inverse rotation test as isImageTouch, with the sticker's own angle and scale.
     * On a hit it also selects the sticker and moves it to the end of the list.
     */
    public boolean isTextBitmapTouch(float touchX, float touchY, TextBitmapProperties textBitmapProperties) {
        double cosa = Math.cos(-textBitmapProperties.angle * Math.PI / 180);
        double sina = Math.sin(-textBitmapProperties.angle * Math.PI / 180);

        float left = textBitmapProperties.getCenterX() - 0.5f * textBitmapProperties.getBitmapWidth() * textBitmapProperties.getScaleFactor();
        float top = textBitmapProperties.getCenterY() - 0.5f * textBitmapProperties.getBitmapHeight() * textBitmapProperties.getScaleFactor();
        float right = textBitmapProperties.getCenterX() + 0.5f * textBitmapProperties.getBitmapWidth() * textBitmapProperties.getScaleFactor();
        float bottom = textBitmapProperties.getCenterY() + 0.5f * textBitmapProperties.getBitmapHeight() * textBitmapProperties.getScaleFactor();

        double ex = textBitmapProperties.getCenterX() + (touchX - textBitmapProperties.getCenterX()) * cosa - (touchY - textBitmapProperties.getCenterY()) * sina;
        double ey = textBitmapProperties.getCenterY() + (touchX - textBitmapProperties.getCenterX()) * sina + (touchY - textBitmapProperties.getCenterY()) * cosa;

        if (left < ex && ex < right && ey > top && ey < bottom) {
            this.textBitmapProperties = textBitmapProperties;
            textBitmapArrayList.remove(textBitmapProperties);
            textBitmapArrayList.add(textBitmapProperties);
            return true;
        }
        return false;
    }

    public double rotationAngle(float prex, float prey, float newx, float newy) {
        // Gives the direction, in degrees from -180 to 180, of the vector from the finger to the
        // centre; a centre at 500,500 with the finger at 600,500 gives 180.
        return Math.toDegrees(Math.atan2(prey - newy, prex - newx));
    }

    public void setAngle(float newx, float newy) {

        double newangle = rotationAngle(cx, cy, newx, newy);
        // When the finger crosses the ±180 seam, the difference jumps by about 360, for example
        // from 179 to -179 it is -358. rotate works in degrees, so the drawing still turns by the
        // equivalent 2 degrees.
        angle = (float) (angle + (newangle - preangle));
        preangle = (float) newangle;
        invalidate();
    }

    public void setAngleText(float newx, float newy) {
        double newangle = rotationAngle(textBitmapProperties.getCenterX(), textBitmapProperties.getCenterY(), newx, newy);
        textBitmapProperties.setAngle(textBitmapProperties.angle + (float) (newangle - preangleText));
        preangleText = (float) newangle;
        invalidate();
    }

    /**
     * A long press only offers deletion while a sticker is selected.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public void onLongPress(MotionEvent e) {
            if (isTextBitmap) {
                showDeleteDialog();
            }
            super.onLongPress(e);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {


        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (isImageTouch) {
                // Each pinch event multiplies in its own factor, so steps compound: 1.1 followed
                // by 1.1 gives 1.21. There is no upper or lower bound.
                photo_scalefactor *= detector.getScaleFactor();
            }

            if (isTextBitmap) {
                textBitmapProperties.setScaleFactor(textBitmapProperties.getScaleFactor() * detector.getScaleFactor());
            }

            invalidate();
            return true;
        }
    }

    public void showDeleteDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Do you delete text sticker");
        alertDialog.setNegativeButton("cancel",
                (dialog, which) -> {
                    dialog.dismiss();

                }).setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
            // The flag is checked again at click time, because a new touch may have changed the
            // selection while the dialog was open.
            if (isTextBitmap) {
                textBitmapArrayList.remove(textBitmapProperties);
                invalidate();
            }
        }).show();
    }
}
