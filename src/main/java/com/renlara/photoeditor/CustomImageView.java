/*
 * Measures an image view so it takes the width from its measure spec and a height that keeps the
 * drawable's aspect ratio. With no drawable set, it uses both spec sizes unchanged.
 */
package com.renlara.photoeditor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {


    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Called first so the base class measures; both branches below then override the
        // dimensions it set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);


        if (getDrawable() != null) {

            // height follows the drawable's aspect ratio at the given width
            int intrinsicWidth = getDrawable().getIntrinsicWidth();
            int intrinsicHeight = getDrawable().getIntrinsicHeight();
            float ratio = intrinsicWidth * 1.0f / intrinsicHeight;

            // Height is width divided by the ratio; a 400x200 drawable gives ratio 2, so width
            // 1080 gives height 540.
            int h = (int) (width * 1.0f / ratio);

            setMeasuredDimension(width, h);
        } else {
            // Without a drawable, the raw spec sizes are used and the spec modes are not
            // considered.
            setMeasuredDimension(width, height);
        }
    }
}
