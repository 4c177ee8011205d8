/*
 * Measures an image view so its size keeps the width-to-height ratio of its background drawable,
 * deriving one measured side from the other as taken from the measure specs. The constructors only
 * log the display size in pixels, and init stores a context for later use.
 */
package com.renlara.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class AspectRatioImageView extends AppCompatImageView {


    /**
     * Set only by init; none of the constructors assign it.
     */
    Context context;

    public AspectRatioImageView(Context context) {
        super(context);

        Log.d("TAG", "dWidth " + context.getResources().getDisplayMetrics().widthPixels + " dHeight " + context.getResources().getDisplayMetrics().heightPixels);
    }

    public AspectRatioImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);


        Log.d("TAG", "dWidth " + context.getResources().getDisplayMetrics().widthPixels + " dHeight " + context.getResources().getDisplayMetrics().heightPixels);
    }

    public AspectRatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Log.d("TAG", "dWidth " + context.getResources().getDisplayMetrics().widthPixels + " dHeight " + context.getResources().getDisplayMetrics().heightPixels);

    }

    public void init(Context context){
        this.context = context;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measurement runs first, and setMeasuredDimension below replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int dWidth = getBackground().getIntrinsicWidth();
        int dHeight = getBackground().getIntrinsicHeight();


        // Multiplying by 1.0f forces float division, so a 300x200 background gives 1.5 rather than
        // 1.
        float ratio = dWidth * 1.0f / dHeight;

        int SWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int SHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // keep the background's aspect ratio, fitting the shorter side
        if(dWidth > dHeight) {
            // For a landscape background, width follows the spec height; ratio 1.5 and height 400
            // give width 600, whatever the spec width was.
            SWidth = (int) (ratio * SHeight);
        }else{
            // For a square or portrait background, height follows the spec width; a 200x400
            // background gives ratio 0.5, so width 300 gives height 600, with the cast truncating
            // any fraction.
            SHeight = (int) (SWidth/ratio);
        }

        setMeasuredDimension(SWidth, SHeight);

        Log.d("Aspectio Ratio", "dWidth " + dWidth + " dHeight " + dHeight);
        Log.d("Aspectio Ratio", "SWidth " + SWidth + " SHeight " +SHeight);

    }
}
