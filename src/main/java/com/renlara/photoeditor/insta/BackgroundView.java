/*
 * Draws a blur image resource scaled to the view's width and then fills a rectangle over it with
 * the paint colour. The colour's alpha decides how much of the image shows through. Until setColor
 * is called, the paint keeps the Paint default of opaque black, which covers the image completely.
 */
package com.renlara.photoeditor.insta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.renlara.photoeditor.R;

public class BackgroundView extends View {
    Paint paint;
    Context context;
    Bitmap blurBitmap;

    float scalefactor=1f;
    public BackgroundView(Context context) {
        super(context);
        init(context);
    }

    public BackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        this.context=context;
        paint= new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Decoded once here and reused on every draw.
        blurBitmap= BitmapFactory.decodeResource(context.getResources(),R.drawable.blur);

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw so the image always spans the current view width; a 200 px wide
        // image in a 1080 px view gives 5.4, and the uniform scale grows the height by the same
        // amount.
        scalefactor=(getWidth()*1.0f)/blurBitmap.getWidth();

        canvas.save();
        canvas.scale(scalefactor,scalefactor,0,0);
        canvas.drawBitmap(blurBitmap,0,0,null);
        canvas.restore();

        canvas.save();
        canvas.drawRect(0,0,getWidth(),getBottom(),paint);
        canvas.restore();
    }

    public void setColor(int color){
        paint.setColor(color);
        // Without invalidate the new colour would only show on some later redraw.
        invalidate();
    }
}
