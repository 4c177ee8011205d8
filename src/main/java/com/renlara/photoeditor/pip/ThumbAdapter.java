/*
 * Fills a strip with effect thumbnails and keeps track of which one is selected. Each bind decodes
 * the thumbnail, from a file for a downloaded effect and from assets otherwise, and sets a white
 * background on the row at currentPosition. A tap moves currentPosition to that row, rebinds the
 * whole list to move the highlight, and starts LoadEffectDetailAsync for the item on the thread
 * pool, passing the callback. Because currentPosition is static, the selection is shared by every
 * instance and survives the adapter being rebuilt.
 */
package com.renlara.photoeditor.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A strip of effect thumbnails: asset items under type + "/" + thumbPath, downloaded ones at their
 * absolute thumbPath. The item at currentPosition is highlighted; a tap selects an item and loads
 * its detail, which the callback then applies.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {
    /**
     * Static and starting at 0, so the first item is highlighted until a tap moves the selection.
     */
    public static int currentPosition = 0;
    Context context;
    ArrayList<EffectItem> effectItems;
    LoadEffectThumbCallback callback;
    String type;

    public ThumbAdapter(Context context, ArrayList<EffectItem> effectItems, LoadEffectThumbCallback callback, String type) {
        this.context = context;
        this.effectItems = effectItems;
        this.callback = callback;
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
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final EffectItem item = effectItems.get(position);
        // Decoded on the main thread at every bind; a failed asset read gives null, which leaves
        // the row without an image.
        holder.thumb.setImageBitmap(item.isFromDevice ? BitmapFactory.decodeFile(item.getThumbPath())
                : getBitmapFromAsset(type + "/" + item.getThumbPath()));
        // The white background marks the selected row; every other row is made transparent so a
        // reused row loses an old highlight.
        holder.thumb.setBackgroundColor(position == currentPosition ? Color.WHITE : Color.TRANSPARENT);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's current adapter position, not the position from bind time,
                // because the holder can be rebound to another row.
                currentPosition = holder.getAdapterPosition();
                // Rebinds every row, so the old highlight is cleared and the new one drawn.
                notifyDataSetChanged();
                // THREAD_POOL_EXECUTOR lets several detail loads run in parallel instead of
                // queuing on AsyncTask's serial default.
                new LoadEffectDetailAsync(context, item, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Returns null when the asset cannot be opened; the stream is closed only after a successful
     * decode.
     */
    Bitmap getBitmapFromAsset(String path) {
        try {
            InputStream is = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return effectItems.size();
    }
}
