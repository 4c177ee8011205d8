/*
 * Fills the horizontal filter strip, showing a thumbnail and a label for each position and
 * highlighting the last tapped one. A tap records the position, calls setFilter and showFilterName
 * on the host activity, cast to GalleryActivity or MainActivity by the isGallery flag, then
 * rebinds every row so the highlight moves. The name array must be at least as long as thumb_id,
 * and the context must be the activity named by the flag.
 */
package com.renlara.photoeditor.selfie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.R;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {

    Context context;
    int[] thumb_id;
    String[] name;
    boolean isGallery = false;
    /**
     * -1 means no row is highlighted until the first tap.
     */
    int selected = -1;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView textView;
        public LinearLayout select;

        public MyViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.thumb);
            textView = view.findViewById(R.id.text);
            select = view.findViewById(R.id.textLayout);
        }
    }

   public ThumbAdapter(Context context,int[] thumb_id, String[] name, final boolean isGallery) {
        this.thumb_id = thumb_id;
        this.context =  context;
        this.isGallery = isGallery;
        this.name=name;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thumb_icon, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The thumbnail is decoded afresh from resources on every bind.
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),thumb_id[position]);
        holder.thumb.setImageBitmap(bitmap);
        holder.textView.setText(name[position]);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected =position;
                // Gallery sets the filter before showing its name, while the main screen shows the
                // name first.
                if(isGallery){
                    ((GalleryActivity)context).setFilter(position);
                    ((GalleryActivity)context).showFilterName(name[position]);
                }else {
                    ((MainActivity)context).showFilterName(name[position]);
                    ((MainActivity)context).setFilter(position);
                }
                // Rebinds all rows so the old highlight is cleared and the new one drawn.
                notifyDataSetChanged();
            }
        });

        if(selected==position){
            holder.select.setBackgroundColor(Color.parseColor("#FF4081"));
        }else {
            holder.select.setBackgroundColor(Color.parseColor("#80000000"));
        }
    }

    @Override
    public int getItemCount() {
        return thumb_id.length;
    }
}
