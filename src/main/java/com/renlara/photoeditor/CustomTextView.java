/*
 * Edits a photo with movable text and sticker layers. init scales the photo to screen width and
 * makes a transparent overlay of the same size. onDraw paints the photo centred on screen, redraws
 * every layer into the overlay (each rotated and scaled about its own centre), then lays the
 * overlay over the photo. Layer centres are in photo coordinates, so touch code subtracts the
 * photo's on-screen corner. A touch down puts the topmost hit layer into commonInterface and into
 * textProperties or stickerInfo; drags, pinches, turns, deletes and the update methods then act on
 * that selection.
 */
package com.renlara.photoeditor;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class CustomTextView extends View {
    ScaleGestureDetector mScaleGesture;
    /**
     * Running product of every pinch step since the view was made, shared by all layers; the
     * selected layer receives the whole total, e.g. a 2x pinch then a 1.5x pinch on another layer
     * leaves that layer at 3.0.
     */
    float mScaleFactor = 1.0f;
    Context context;
    /**
     * x,y hold the last finger position in screen pixels, mx,my the newest one and dx,dy the step
     * between; screen steps equal photo steps because the photo's centre is never moved.
     */
    float x, y, mx, my, dx, dy;
    TextProperties textProperties;
    float bitmapAspectRatio = 1;
    int screenHeight, screenWidth;
    /**
     * Holds the scaled photo centred on the screen middle; its top-left corner is the origin of
     * every layer's coordinates.
     */
    TextProperties mainImage;
    /**
     * transBitmap is the overlay the layers are drawn into, made the same size as the scaled
     * photo; newCanvas draws into it and is remade whenever transBitmap is replaced.
     */
    Bitmap transBitmap, backgroundBitmap;
    Canvas newCanvas;
    double preAngle;
    GestureDetector mGestureDetector;
    /**
     * isTextTouch and isStickerTouch say whether the last touch down hit a text or sticker layer;
     * isUpdate makes addText restyle the selected text instead of adding one, and is cleared on
     * each touch down.
     */
    boolean isTextTouch = false,isUpdate = false, isStickerTouch = false, isDeleteAreaTouch;
    CommonInterface commonInterface;
    StickerInfo stickerInfo;
    double stickerpreAngle = 0;
    /**
     * Layers in drawing order: the last entry is drawn on top and is checked first by hit tests.
     */
    ArrayList<CommonInterface> commonInterfaceArrayList ;
    ArrayList<TextView> textViewArrayList;

    public CustomTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void init(Context context)
    {
        this.context = context;
        mScaleGesture=new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new MyGestureDetector());
        textViewArrayList = new ArrayList<>();
        commonInterfaceArrayList = new ArrayList<>();
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The photo comes from OptionScreen.orgBitmap and is scaled to the full screen width
        // keeping its aspect ratio; the overlay is made only when that photo is present.
        if(OptionScreen.orgBitmap!=null) {
            // Width over height; 4000 by 3000 gives 1.333, so on a 1080 px wide screen the scaled
            // photo and overlay are 1080 by 810.
            bitmapAspectRatio = OptionScreen.orgBitmap.getWidth() * 1f / OptionScreen.orgBitmap.getHeight();
            backgroundBitmap = Bitmap.createScaledBitmap(OptionScreen.orgBitmap, screenWidth, (int) (screenWidth / bitmapAspectRatio), false);
            transBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Centring the photo on the screen middle fixes its top-left corner, which onDraw and
        // onTouchEvent both use as the layers' origin.
        mainImage = new TextProperties(screenWidth*0.5f, screenHeight*0.5f, backgroundBitmap);
        newCanvas = new Canvas(transBitmap);
    }

    /**
     * Swaps in a new photo scaled to screen width and starts an empty overlay of the new size with
     * its own canvas; layers keep their centres, and nothing happens unless OptionScreen.orgBitmap
     * is set.
     */
    public void setMainImage(Bitmap mainImageBitmap)
    {
        if(OptionScreen.orgBitmap!=null) {
            bitmapAspectRatio = mainImageBitmap.getWidth()*1f / mainImageBitmap.getHeight();
            Bitmap scalebackgroundBitmap = Bitmap.createScaledBitmap(mainImageBitmap, screenWidth, (int) (screenWidth / bitmapAspectRatio), false);
            transBitmap = Bitmap.createBitmap(scalebackgroundBitmap.getWidth(), scalebackgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            newCanvas = new Canvas(transBitmap);
            mainImage.setTextBitmap(scalebackgroundBitmap);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.drawBitmap(mainImage.getTextBitmap(), (mainImage.getCenterX() - 0.5f * mainImage.getBitmapWidth()), (mainImage.getCenterY() - 0.5f * mainImage.getBitmapHeight()), null);
        canvas.restore();
        // Clearing the overlay first rebuilds each frame from the layer list alone, so a moved or
        // removed layer leaves no trace.
        newCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        for (CommonInterface textProperties : commonInterfaceArrayList) {
            newCanvas.save();
            // Rotating, then scaling, both about the layer centre, keeps that centre in place; the
            // bitmap is then drawn with its middle on the centre, the same box the hit tests
            // check.
            newCanvas.rotate(textProperties.getAngle(), textProperties.getCenterX(), textProperties.getCenterY());
            newCanvas.scale(textProperties.getmScaleFactor(), textProperties.getmScaleFactor(),textProperties.getCenterX(),textProperties.getCenterY());
            newCanvas.drawBitmap(textProperties.getBitmap(), (textProperties.getCenterX() - 0.5f * textProperties.getBitmap().getWidth()), (textProperties.getCenterY() - 0.5f * textProperties.getBitmap().getHeight()), null);
            newCanvas.restore();
        }
        // Drawn at the photo's top-left so overlay pixel (0,0) lands on photo pixel (0,0).
        canvas.drawBitmap(transBitmap, (mainImage.getCenterX() - 0.5f * mainImage.getBitmapWidth()), (mainImage.getCenterY() - 0.5f * mainImage.getBitmapHeight()), null);
    }

    /**
     * Asks before deleting the selected layer; the list changes only on Ok.
     */
    public void showDeleteDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Do you delete text sticker");
        alertDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The flags are set only by a hit in checkisTouch, which stops with
                // commonInterface on the hit layer, so exactly that layer is removed.
                if(isTextTouch || isStickerTouch)
                {
                    if(commonInterface!=null) {
                        commonInterfaceArrayList.remove(commonInterface);
                    }
                    invalidate();
                }
            }
        }).show();
    }

    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each step multiplies the view-wide factor; starting from 1.0, two steps of 1.1 give
            // 1.21, which the selected layer then takes.
            mScaleFactor *= detector.getScaleFactor();
            if(commonInterface!=null) {
                commonInterface.setmScaleFactor(mScaleFactor);
            }
            invalidate();
            return true;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event first, so long press and pinch run alongside the drag and
        // rotate code below.
        mGestureDetector.onTouchEvent(event);
        mScaleGesture.onTouchEvent(event);
        // Layers are placed in the photo's coordinates: the finger is taken less the photo's
        // on-screen top-left corner wherever it meets a layer centre.
        float left = mainImage.getCenterX() - 0.5f * mainImage.getBitmapWidth(), top = mainImage.getCenterY() - 0.5f * mainImage.getBitmapHeight();
        // One finger drags the selected layer; two fingers turn it, while pinch scaling is left to
        // mScaleGesture.
        if(event.getPointerCount()==1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = event.getX();
                    y = event.getY();
                    if(commonInterface!=null)
                    {
                        checkDeleteButton(commonInterface);
                    }
                    // Flags are cleared before the hit test so a miss leaves nothing to drag;
                    // commonInterface still holds the last layer checked.
                    isTextTouch = false;
                    isStickerTouch = false;
                    isUpdate = false;
                    checkisTouch(x - left, y - top);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mx = event.getX();
                    my = event.getY();
                    if(commonInterface!=null)
                    {
                      isDeleteAreaTouch =  checkDeleteButton(commonInterface);
                    }
                    if (isTextTouch) {
                        dx = mx - x;
                        dy = my - y;
                        // Adds the finger's step to the centre, then makes the current point the
                        // start of the next step so no step is counted twice; a finger going from
                        // (100,200) to (110,195) moves the centre by (10,-5).
                        textProperties.setCenterX(textProperties.getCenterX() + dx);
                        textProperties.setCenterY(textProperties.getCenterY() + dy);
                        x = mx;
                        y = my;
                        invalidate();
                    }
                    if (isStickerTouch) {
                        dx = mx - x;
                        dy = my - y;
                        stickerInfo.setCenterX(stickerInfo.getCenterX() + dx);
                        stickerInfo.setCenterY(stickerInfo.getCenterY() + dy);
                        x = mx;
                        y = my;
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                   // The layer in commonInterface is dropped on lift only when the last move set
                   // isDeleteAreaTouch through checkDeleteButton.
                   if(isDeleteAreaTouch)
                   {
                       commonInterfaceArrayList.remove(commonInterface);
                       isDeleteAreaTouch = false;
                       invalidate();
                   }
                    break;
            }


        } else if (event.getPointerCount() == 2) {
            final int action = event.getAction();
            // With two pointers getAction also carries the pointer index, so it is masked to
            // compare the action alone.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (isTextTouch) {
                        // Second finger (index 1), in photo coordinates, measured against the
                        // layer centre; later moves turn the layer relative to this start angle.
                        preAngle = rotationAngle(textProperties.getCenterX(), textProperties.getCenterY(), event.getX(1) - left, event.getY(1) - top);
                    }
                    if (isStickerTouch) {
                        stickerpreAngle = rotationAngle(stickerInfo.getCenterX(), stickerInfo.getCenterY(), event.getX(1) - left, event.getY(1) - top);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger that stays down drags on from where it is now.
                    x = event.getX(1 - event.getActionIndex());
                    y = event.getY(1 - event.getActionIndex());
                    break;
                case MotionEvent.ACTION_MOVE:

                    {
                        // Each two-finger move turns only the kind of layer that was hit.
                        if (isTextTouch) {
                            setAngle(event.getX(1) - left, event.getY(1) - top);
                        }
                        if (isStickerTouch) {
                            setStickerAngle(event.getX(1) - left, event.getY(1) - top);
                        }
                        invalidate();
                    }
                    break;
            }

        }
        return true;
    }

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        public void onLongPress(MotionEvent e) {
        // A long press offers deletion only if the touch down that began it hit a layer.
        if(isTextTouch || isStickerTouch) {
            showDeleteDialog();
        }
            super.onLongPress(e);
        }

        /**
         * Consumes double taps without acting on them.
         */
        public boolean onDoubleTap(MotionEvent e) {

            return true;
        }

    }

    // for text
    public void addText(EditText editText,Bitmap bitmap)
    {
        // A new text layer takes the EditText's text, colour, size, background and typeface, uses
        // the given bitmap as its image and starts at the photo centre on top; the EditText
        // background must be a ColorDrawable or the cast fails.
        if(!isUpdate) {
            textProperties = new TextProperties(transBitmap.getWidth()*0.5f, transBitmap.getHeight()*0.5f, bitmap);
            textProperties.setText(editText.getText().toString());
            textProperties.setTextColor(editText.getTextColors().getDefaultColor());
            textProperties.setTextSize(editText.getTextSize());
            textProperties.setBackgroundColor(((ColorDrawable) editText.getBackground()).getColor());
            textProperties.setTypeface(editText.getTypeface());
            commonInterfaceArrayList.add(textProperties);
            if(bitmap!=null) {
                invalidate();
            }
        }else
        {
            // After a font change isUpdate is true, so the EditText's drawing cache is copied in
            // as the selected text layer's new image instead of adding a layer; the cache must
            // exist for the copy.
            Bitmap textBitmap = Bitmap.createBitmap(editText.getDrawingCache());
            if(textProperties!=null) {
                textProperties.setTextBitmap(textBitmap);
                invalidate();
            }

        }
    }


    /**
     * Hit test for a rotated text layer. The touch point is rotated by the negative layer angle
     * about the layer centre, then checked against an axis-aligned box. The box is half the scaled
     * size plus 20 px on each side. For example, width 200 at scale 1.5 gives 170 px either side
     * of centre. The touch point is in the photo's coordinates, as the layer centre is.
     */
    public boolean isTextTouch(float touchx,float touchy,TextProperties textprop)
    {
        float minX, maxX, minY, maxY;
        double cos = Math.cos(-textprop.angle * Math.PI / 180.0f);
        double sin = Math.sin(-textprop.angle * Math.PI / 180.0f);
        minX = textprop.getCenterX() - (textprop.getBitmapWidth()*0.5f*textprop.getmScaleFactor() + 20);
        maxX = textprop.getCenterX() + (textprop.getBitmapWidth()*0.5f*textprop.getmScaleFactor() + 20);
        minY = textprop.getCenterY() - (textprop.getBitmapHeight()*0.5f*textprop.getmScaleFactor() + 20);
        maxY = textprop.getCenterY() + (textprop.getBitmapHeight()*0.5f*textprop.getmScaleFactor() + 20);
        double rotatedX = textprop.getCenterX() + (touchx - textprop.getCenterX()) * cos - (touchy - textprop.getCenterY()) * sin;
        double rotatedY = textprop.getCenterY() + (touchx - textprop.getCenterX()) * sin + (touchy - textprop.getCenterY()) * cos;
        return (minX < rotatedX && rotatedX < maxX && minY < rotatedY && rotatedY < maxY);

    }

    /**
     * Angle in degrees of the vector from the second point to the first, in -180..180; centre
     * (0,0) with finger (10,0) gives 180, with finger (0,10) gives -90.
     */
    public double rotationAngle(float x, float y, float x1, float y1) {
        return Math.toDegrees(Math.atan2(y - y1, x - x1));
    }
    /**
     * Turns the text layer by how far the finger's angle moved since the last call, then stores
     * the new angle; preAngle 180 and now 170 turn it by -10 degrees. preAngle is first set on
     * ACTION_POINTER_DOWN.
     */
    public void setAngle(float x, float y) {
        double degree = rotationAngle(textProperties.getCenterX(), textProperties.getCenterY(), x, y);
        final float rotate_angle = (float) (degree - preAngle);
        textProperties.angle = textProperties.angle + rotate_angle;
        preAngle = (float) degree;
    }
    /**
     * Same turning step for the sticker, using stickerpreAngle.
     */
    public void setStickerAngle(float x, float y) {
        double degree = rotationAngle(stickerInfo.getCenterX(), stickerInfo.getCenterY(), x, y);
        final float rotate_angle = (float) (degree -stickerpreAngle);
        stickerInfo.angle = stickerInfo.angle + rotate_angle;
        stickerpreAngle = (float) degree;
    }

    /**
     * Walks the layers top to bottom, stops at the first hit and moves it to the end so it draws
     * on top and is checked first next time. A text hit is also passed to TextActivity.showText,
     * so context must be a TextActivity. After a miss, commonInterface holds the bottom layer and
     * textProperties or stickerInfo the lowest layer of its kind.
     */
    public void checkisTouch(float x,float y)
    {
        for(int i=commonInterfaceArrayList.size()-1;i>=0;i--)
        {
             commonInterface = commonInterfaceArrayList.get(i);
             // Every non-text entry is cast to StickerInfo, so the list may hold only these two
             // kinds.
             if(commonInterfaceArrayList.get(i) instanceof TextProperties)
             {
                 textProperties = (TextProperties) commonInterfaceArrayList.get(i);
                 isTextTouch = isTextTouch(x, y, textProperties);
             }else {
                 stickerInfo = (StickerInfo) commonInterfaceArrayList.get(i);
                 isStickerTouch = isStickerTouch(x,y,stickerInfo);
             }

               if(isTextTouch || isStickerTouch)
               {
                   if(isTextTouch) {
                       ((TextActivity) context).showText(textProperties);
                   }
                   // Removing and re-adding inside the loop works because the loop breaks straight
                   // after.
                   commonInterfaceArrayList.remove(commonInterface);
                   commonInterfaceArrayList.add(commonInterface);
                   break;
               }

        }

    }
    /**
     * Sets the EditText background, snapshots the EditText into the selected text layer and
     * records the colour; parseColor takes forms such as "#RRGGBB" and throws
     * IllegalArgumentException for others.
     */
    public void updateBackgroundColor(EditText editText,String color)
    {
        editText.setBackgroundColor(Color.parseColor(color));
        if(textProperties!=null) {
            Bitmap textBitmap = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(textBitmap);
            textProperties.setBackgroundColor(Color.parseColor(color));
            invalidate();
        }


    }

    /**
     * Same as the string form, for a packed ARGB int.
     */
    public void updateBackgroundColor(EditText editText,int color)
    {
        editText.setBackgroundColor(color);
        if(textProperties!=null) {
            Bitmap textBitmap = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(textBitmap);
            textProperties.setBackgroundColor(color);
            invalidate();
        }

    }

    /**
     * Restyles the EditText's text colour and copies its drawing cache into the selected text
     * layer along with the colour; layers are untouched until a text layer has been selected.
     */
    public void updateTextColor(EditText editText,String color)
    {
        editText.setTextColor(Color.parseColor(color));
        if(textProperties!=null) {
            Bitmap textBitmap = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(textBitmap);
            textProperties.setTextColor(Color.parseColor(color));
            if (textBitmap != null) {
                invalidate();
            }
        }
    }

    public void updateTextColor(EditText editText,int color)
    {
        editText.setTextColor(color);
        if(textProperties!=null) {
            Bitmap textBitmap = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(textBitmap);
            textProperties.setTextColor(color);
            if (textBitmap != null) {
                invalidate();
            }
        }
    }

   /**
    * Sets isUpdate so a following addText refreshes the selected text layer instead of adding one;
    * EditText.setTextSize reads the size as scaled pixels.
    */
   public void updateFontSize(int size,EditText editText)
   {
       isUpdate = true;
       editText.setTextSize(size);
       if(textProperties!=null) {
           Bitmap textBitmap = Bitmap.createBitmap(editText.getDrawingCache());
           textProperties.setTextBitmap(textBitmap);
           textProperties.setTextSize(size);
           if (textBitmap != null) {
               invalidate();
           }
       }
   }
    /**
     * Same flow as updateFontSize, for the typeface.
     */
    public void updateFontType(Typeface typeface,EditText editText)
    {
        isUpdate = true;
        editText.setTypeface(typeface);
        if(textProperties!=null) {
            Bitmap textBitmap = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(textBitmap);
            textProperties.setTypeface(typeface);
            if (textBitmap != null) {
                invalidate();
            }
        }
    }

    /**
     * Flattens photo and overlay into a new bitmap the size of the scaled photo, so the result has
     * screen-width resolution; the overlay holds the layers as of the last onDraw, and both draw
     * at (0,0) because they share one size.
     */
    public Bitmap getFinalBitmap()
    {
        Bitmap finalBitmap = Bitmap.createBitmap(mainImage.getTextBitmap().getWidth(),mainImage.getTextBitmap().getHeight(),Bitmap.Config.ARGB_8888);
        Canvas finalCanvas = new Canvas(finalBitmap);
        finalCanvas.save();
        finalCanvas.drawBitmap(mainImage.getTextBitmap(),0,0,null);
        finalCanvas.drawBitmap(transBitmap,0,0,null);
        finalCanvas.restore();
        return finalBitmap;
    }

    // for sticker functionality

    public boolean isStickerTouch(float touchx,float touchy,StickerInfo stickerInfo)
    {
        // Same rotated-box test as isTextTouch with a 100 px margin; width 200 at scale 1 gives
        // 200 px either side of centre.
        float minX, maxX, minY, maxY;
        double cos = Math.cos(-stickerInfo.angle * Math.PI / 180.0f);
        double sin = Math.sin(-stickerInfo.angle * Math.PI / 180.0f);
        minX = stickerInfo.getCenterX() - (stickerInfo.getBitmapWidth()*0.5f*stickerInfo.getmScaleFactor() + 100);
        maxX = stickerInfo.getCenterX() + (stickerInfo.getBitmapWidth()*0.5f*stickerInfo.getmScaleFactor() + 100);
        minY = stickerInfo.getCenterY() - (stickerInfo.getBitmapHeight()*0.5f*stickerInfo.getmScaleFactor() + 100);
        maxY = stickerInfo.getCenterY() + (stickerInfo.getBitmapHeight()*0.5f*stickerInfo.getmScaleFactor() + 100);
        double rotatedX = stickerInfo.getCenterX() + (touchx - stickerInfo.getCenterX()) * cos - (touchy - stickerInfo.getCenterY()) * sin;
        double rotatedY = stickerInfo.getCenterY() + (touchx - stickerInfo.getCenterX()) * sin + (touchy - stickerInfo.getCenterY()) * cos;
        return (minX < rotatedX && rotatedX < maxX && minY < rotatedY && rotatedY < maxY);

    }

    /**
     * The sticker starts at the photo's centre and becomes stickerInfo. commonInterface stays as it
     * was until the next touch down.
     */
    public void addSticker(int resources)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),resources);
        stickerInfo = new StickerInfo(transBitmap.getWidth()*0.5f,transBitmap.getHeight()*0.5f,bitmap);
        commonInterfaceArrayList.add(stickerInfo);
        invalidate();
    }

    public boolean checkDeleteButton(CommonInterface commonInterface)
    {
        float width = commonInterface.getBitmap().getWidth();
        float centerX = commonInterface.getCenterX();
        float height = commonInterface.getBitmap().getHeight();
        float centerY = commonInterface.getCenterY();
        return false;
    }
}
