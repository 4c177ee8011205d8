package com.renlara.photoeditor.insta;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

// SHELL: finished by the insta helper.
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {

    public StickerAdapter(Context context, int[] drawables, LoadCallback loadCallback, String type) {
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
