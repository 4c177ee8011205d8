/*
 * Fills a RecyclerView with one item per entry of a color string array. Position 0 is always the
 * picker icon, and a tap on it calls colorPicker on the hosting TextActivity. Every other position
 * shows a tinted swatch, and a tap on it passes that entry's string to updateColor. The context
 * given to the constructor must be a TextActivity, because the click handler casts it.
 */
package com.renlara.photoeditor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder>{
    String[] colorName;
    Context context;


    public ThumbAdapter(Context context,  String []colorName) {
        this.context = context;
        this.colorName=colorName;

    }




    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView thumb;
        public LinearLayout select;

        public MyViewHolder(View view) {
            super(view);
            thumb =view.findViewById(R.id.thumb);
            textView=view.findViewById(R.id.text);
            select=view.findViewById(R.id.textLayout);



        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_thumb_icon, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.d("Tag","Thumb "+colorName[position]);
        holder.select.setVisibility(View.GONE);
        // Recycled holders can carry the other kind of content, so each branch clears what the
        // other one sets: the picker clears the background and swatches clear the image.
        if(position==0){
            holder.thumb.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.picker));
            holder.thumb.setBackground(null);
        }
        else{
            // mutate gives this swatch its own drawable state, so the color filter does not tint
            // other views built from the same resource. parseColor expects a form such as #RRGGBB
            // and throws on other strings, and entry 0 is never parsed.
            Drawable mDrawable = ContextCompat.getDrawable(this.context, R.drawable.color).mutate();
            mDrawable.setColorFilter(Color.parseColor(colorName[position]), PorterDuff.Mode.SRC_ATOP);
            holder.thumb.setBackground(mDrawable);
            holder.thumb.setImageDrawable(null);
        }
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(position==0){
                    ((TextActivity)context).colorPicker();
                }
                else{
                    ((TextActivity)context).updateColor(colorName[position]);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return colorName.length;
    }
}
