/*
 * Fills a horizontal strip with one strip_thumb row per drawable id and reports taps to a
 * LoadCallback. Each bind sets the row's image to drawables[position] and a click listener that
 * passes back that position together with the type given at construction. The item count is the
 * length of the drawables array, so the ids and the positions match one to one.
 */
package com.renlara.photoeditor.insta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.R;

/**
 * A strip of drawable thumbnails. A tap reports the position and this strip's type to the
 * callback.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {
    Context context;
    int[] drawables;
    /**
     * Receives every tap; TextActivity passes itself here.
     */
    LoadCallback loadCallback;
    /**
     * Sent back unchanged with each tap so that one callback can tell which strip the tap came
     * from.
     */
    String type;

    public StickerAdapter(Context context, int[] drawables, LoadCallback loadCallback, String type) {
        this.context = context;
        this.drawables = drawables;
        this.loadCallback = loadCallback;
        this.type = type;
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
        holder.thumb.setImageResource(drawables[position]);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCallback.onLoaded(position, type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return drawables.length;
    }
}
