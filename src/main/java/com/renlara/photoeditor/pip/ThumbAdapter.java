package com.renlara.photoeditor.pip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

// SHELL: finished by the pip helper.
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {
    public static int currentPosition = 0;

    public ThumbAdapter(Context context, ArrayList<EffectItem> effectItems, LoadEffectThumbCallback callback, String type) {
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
