/*
 * Lets the user pick a photo and place it into a frame or shape effect drawn by CustomView. On
 * creation it opens the system image picker and starts two background listings, one for frames and
 * one for shapes, in parallel. Each item reported through onEffectThumbLoaded goes into the
 * matching horizontal list, and the first item that arrives also has its details loaded to become
 * the starting effect. Done passes CustomView's bitmap to FinalScreen through a static field.
 */
package com.renlara.photoeditor.pip;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.R;
import com.renlara.photoeditor.pip.store.RowItem;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class GalleryActivity extends AppCompatActivity implements LoadEffectThumbCallback {

    ArrayList<EffectItem> effectItemArrayList, shapeArrayList;
    RecyclerView gallery_recycler_view, gallery_shape_view;
    ThumbAdapter pipAdapter, shapeAdapter;
    CustomView customView;
    final int ACTION_GALLERY = 10;
    EffectItem effectItem;
    boolean isEffectSet = false;
    /**
     * Keeps the last picked image URI; customView.setUriPhoto is called right after it is stored.
     */
    static Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViewById(R.id.pip_back).setOnClickListener(clickListener);
        findViewById(R.id.pip_done).setOnClickListener(clickListener);
        findViewById(R.id.pip_gallery).setOnClickListener(clickListener);
        findViewById(R.id.shape).setOnClickListener(clickListener);

        shapeArrayList = new ArrayList<>();
        effectItemArrayList = new ArrayList<>();
        customView = findViewById(R.id.custom_view);

        // The picker opens as soon as the screen is created, so the user chooses a photo before
        // picking an effect.
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, ACTION_GALLERY);

        gallery_recycler_view = findViewById(R.id.pip_gallery_recycler);
        gallery_shape_view = findViewById(R.id.gallery_shape_recycler);

        pipAdapter = new ThumbAdapter(this, effectItemArrayList, this, "frame");
        shapeAdapter = new ThumbAdapter(this, shapeArrayList, this, "shapes");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);


        LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);


        gallery_shape_view.setLayoutManager(shapeLayoutManager);
        gallery_recycler_view.setLayoutManager(linearLayoutManager);
        gallery_recycler_view.setAdapter(pipAdapter);
        gallery_shape_view.setAdapter(shapeAdapter);

        // Both tasks pass true for isGallery, so frame items without a source.png are not
        // reported; shape items are reported regardless. The two tasks run on the thread pool, so
        // their callbacks can arrive in any order.
        LoadEffectItemAsync loadEffectItemAsync = new LoadEffectItemAsync(this, this, "frame", true);
        loadEffectItemAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        LoadEffectItemAsync shapeItemAsync = new LoadEffectItemAsync(this, this, "shapes", true);
        shapeItemAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pip_back:
                    finish();
                    break;

                case R.id.pip_done:
                    // FinalScreen reads this static field in its onCreate, so it must be set
                    // before startActivity.
                    FinalScreen.finalBitmap = customView.getFinalBitmap();
                    Intent intent = new Intent(GalleryActivity.this, FinalScreen.class);
                    startActivity(intent);
                    break;

                case R.id.pip_gallery:
                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(gallery, ACTION_GALLERY);
                    break;
                case R.id.shape:
                    // Switches between the two lists so that only one of them is visible at a
                    // time.
                    if (gallery_shape_view.isShown()) {
                        gallery_shape_view.setVisibility(View.GONE);
                        gallery_recycler_view.setVisibility(View.VISIBLE);
                    } else {
                        gallery_shape_view.setVisibility(View.VISIBLE);
                        gallery_recycler_view.setVisibility(View.GONE);
                    }
                    break;

            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTION_GALLERY) {
                // A null data intent keeps the previous uri, and setUriPhoto is still called with
                // it.
                if (data != null) {
                    uri = data.getData();
                }
                customView.setUriPhoto();
            }
        }
    }


    @Override
    public void onRowItemLoaded(RowItem rowItem) {

    }

    @Override
    public void onEffectThumbLoaded(EffectItem effectItem, String type) {
        // Only the first item to arrive, from either task, has its details loaded, so which effect
        // appears first depends on which background task reports first.
        if (!isEffectSet) {
            LoadEffectDetailAsync loadEffectDetailAsync = new LoadEffectDetailAsync(this, effectItem, this);
            loadEffectDetailAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            isEffectSet = true;
        }
        // Any type string other than "frame" goes into the shape list.
        if (type.equals("frame")) {
            effectItemArrayList.add(effectItem);
            pipAdapter.notifyDataSetChanged();
        } else {
            shapeArrayList.add(effectItem);
            shapeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEffectDetailLoaded(EffectItem effectItem) {
        // Stores the item with its coordinates filled in and redraws CustomView with it.
        this.effectItem = effectItem;
        if (customView != null) {
            customView.setEffectItem(effectItem);
            customView.invalidate();
        }
    }


    @Override
    public void onLoadingFinished() {

    }

    @Override
    public void onBitmapLoaded() {

    }

    @Override
    public void onBackPressed() {
        // Back first closes the shape list and returns to the frame list; only when the frame list
        // is showing does it leave the screen.
        if (gallery_shape_view.isShown()) {
            gallery_shape_view.setVisibility(View.GONE);
            gallery_recycler_view.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        // CustomView's bitmaps are recycled before the activity is destroyed.
        customView.recycleBitmap();
        super.onDestroy();
    }
}
