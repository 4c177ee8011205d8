/*
 * Supplies the filter thumbnails for ImagePickerActivity's grid and sends a tap on any thumbnail
 * to selectImage with its position. Positions 0-25 take their labels from the built-in
 * instaFilterName list, and positions from 26 on take theirs from the filter_name string resource,
 * the same array ImagePickerActivity indexes with position - 26 for remote styles. All thumbnails
 * share one size: one third of the screen width wide, with the height set by the first drawable's
 * aspect ratio.
 */
package com.renlara.photoeditor.paintlab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.R;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {
    /**
     * 63 entries in order: 9 GPUImage filters, then 17 FilterHelper filters, then 37 remote
     * styles, matching the position ranges in ImagePickerActivity. getItemCount uses this length,
     * so filter_name needs at least 37 entries.
     */
    int[] resID = {R.drawable.f1, R.drawable.f2, R.drawable.f3, R.drawable.f4, R.drawable.f5,
            R.drawable.f6, R.drawable.f7, R.drawable.f8, R.drawable.f9,
            R.drawable.thumb_1f, R.drawable.thumb_2f, R.drawable.thumb_3f, R.drawable.thumb_4f,
            R.drawable.thumb_5f, R.drawable.thumb_6f, R.drawable.thumb_7f, R.drawable.thumb_8f,
            R.drawable.thumb_9f, R.drawable.thumb_10f, R.drawable.thumb_11f, R.drawable.thumb_12f,
            R.drawable.thumb_13f, R.drawable.thumb_14f, R.drawable.thumb_15f, R.drawable.thumb_16f,
            R.drawable.thumb_17f,
            R.drawable.thumb_0, R.drawable.thumb_1, R.drawable.thumb_2, R.drawable.thumb_3, R.drawable.thumb_4,
            R.drawable.thumb_5, R.drawable.thumb_6, R.drawable.thumb_7, R.drawable.thumb_8, R.drawable.thumb_9,
            R.drawable.thumb_10, R.drawable.thumb_11, R.drawable.thumb_12, R.drawable.dark_soul,
            R.drawable.thumb_13, R.drawable.thumb_14, R.drawable.thumb_15, R.drawable.thumb_16,
            R.drawable.thumb_17, R.drawable.thumb_18, R.drawable.thumb_19, R.drawable.thumb_20,
            R.drawable.thumb_21, R.drawable.thumb_22, R.drawable.thumb_23, R.drawable.thumb_24,
            R.drawable.thumb_25, R.drawable.thumb_26, R.drawable.thumb_27, R.drawable.thumb_28,
            R.drawable.thumb_29, R.drawable.thumb_30, R.drawable.thumb_31, R.drawable.thumb_32, R.drawable.thumb_33,
            R.drawable.thumb_34, R.drawable.thumb_35
    };
    float aspectRatio = 0;
    /**
     * 26 labels, one for each of the first 26 entries of resID, in the same order.
     */
    String[] instaFilterName = {
            "Sketch", "Hue", "Toon", "CrossHatch", "SmoothToon",
            "SobelEdge", "HalfTone", "CGAColorSpace", "ColorInvert",
            "Amaro", "Rise", "Hudson", "XproII", "Sierra", "Lomofi", "EarlyBird", "Sutro", "Toaster", "Brannan", "InkWell", "Walden", "Hefe", "Valencia", "NasheVille", "1977", "LordKelvin"

    };
    Context context;
    String[] filterName;
    int screenWidth;
    float screenDensity;

    public ThumbAdapter(Context context) {
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenDensity = context.getResources().getDisplayMetrics().density;
        // The first drawable is decoded only to measure it; a 300x400 image, for example, gives an
        // aspectRatio of 0.75.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID[0]);
        if (aspectRatio == 0) {
            aspectRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        }
        filterName = context.getResources().getStringArray(R.array.filter_name);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.paint_thumb_layout, parent, false);
        return new MyViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.thumb.setImageResource(resID[position]);
        // Below 26 the label comes from instaFilterName; from 26 on, position 30 for example shows
        // filter_name[4].
        if (position < 26)
            holder.textView.setText(instaFilterName[position].toUpperCase());
        else
            holder.textView.setText(filterName[position - 26].toUpperCase());
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImagePickerActivity) context).selectImage(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return resID.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.filter_text);
            thumb = itemView.findViewById(R.id.thumbview);
            // On a 1080 px wide screen each thumbnail is 360 px wide, and with aspectRatio 0.75 it
            // is 480 px tall.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 3, (int) ((screenWidth / 3) / aspectRatio));
            thumb.setLayoutParams(layoutParams);
        }
    }
}
