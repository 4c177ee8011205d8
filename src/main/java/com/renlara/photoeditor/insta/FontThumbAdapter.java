/*
 * Shows one sample per font file name, each drawn in its own typeface loaded from the assets
 * folder "font". Tapping a sample applies that typeface to the shared preview TextView passed in.
 * The name array must be non-null because its length is the item count.
 */
package com.renlara.photoeditor.insta;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.R;

public class FontThumbAdapter extends RecyclerView.Adapter<FontThumbAdapter.MyViewHolder> {
    Context context;
    TextView textView;
    String fontType[];

    public FontThumbAdapter(Context context, String fontType[], TextView textView) {
        this.context = context;
        this.fontType = fontType;
        this.textView = textView;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public MyViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textfont);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.font_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each bind loads the typeface from assets again; the click handler loads it once more
        // rather than reusing this one.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/" + fontType[position]);
        holder.textView.setTypeface(typeface);
        Log.d("Tag", "Adapter " + fontType.length);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/" + fontType[position]);
                textView.setTypeface(typeface);
            }
        });



    }

    @Override
    public int getItemCount() {
        return fontType.length;
    }

}
