/*
 * Shows one swatch per entry of R.array.colors and colours a target TextView when a swatch is
 * tapped. Each bind parses the row's colour string, tints a mutated copy of the color drawable
 * with it and sets a click listener. The type given at construction decides whether the tap sets
 * the TextView's background or its text colour. The same colour list is read from resources for
 * every instance, so every strip of this kind shows the same colours.
 */
package com.renlara.photoeditor.insta;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.R;

/**
 * Colour swatches for the text sticker preview. The BACKGROUND strip colours the preview's
 * background, the FONT strip its text.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {
    Context context;
    /**
     * The view that gets recoloured; the adapter changes it directly instead of reporting back
     * through a callback.
     */
    TextView textView;
    String type;
    String[] colorName;

    public ThumbAdapter(Context context, TextView textView, String type) {
        this.context = context;
        this.textView = textView;
        this.type = type;
        // Read once here; the item count is the length of this array.
        colorName = context.getResources().getStringArray(R.array.colors);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;

        public MyViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.thumb);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.strip_thumb, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so every
        // entry of the resource must be a colour it understands.
        final int color = Color.parseColor(colorName[position]);
        // mutate() keeps the tint on this row's copy of the shared drawable.
        Drawable swatch = ContextCompat.getDrawable(context, R.drawable.color).mutate();
        // SRC_ATOP keeps the drawable's shape and alpha and paints the colour over its opaque
        // pixels.
        swatch.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        holder.thumb.setImageDrawable(swatch);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any type other than EditorActivity.BACKGROUND, null included, colours the text.
                if (EditorActivity.BACKGROUND.equals(type)) {
                    textView.setBackgroundColor(color);
                } else {
                    textView.setTextColor(color);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorName.length;
    }
}
