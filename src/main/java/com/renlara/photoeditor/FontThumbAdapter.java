/*
 * Shows one row per font file name, each drawing the word "Font" in that typeface loaded from the
 * assets font folder, with the row's image hidden. Tapping a row loads the typeface again and
 * hands it to TextActivity.updateFontType, so the adapter's context must be a TextActivity.
 */
package com.renlara.photoeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class FontThumbAdapter extends RecyclerView.Adapter<FontThumbAdapter.MyViewHolder> {

    Context context;
    /**
     * File names under assets/font/, one per row; the array length is the item count.
     */
    String[] fontType;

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


    public FontThumbAdapter(Context c,String[] fontType) {
        this.context = c;
        this.fontType = fontType;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_thumb_icon, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // createFromAsset throws when the file cannot be read, so each name must match a font in
        // assets/font/.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "font/" + fontType[position]);
        holder.thumb.setVisibility(View.GONE);
        holder.textView.setText("Font");
        holder.textView.setTypeface(typeface);
        Log.d("Tag", "Adapter " + fontType.length);

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typeface is built again on each tap rather than kept from binding.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                        "font/" + fontType[position]);
                ((TextActivity) context).updateFontType(typeface);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontType.length;
    }


}
