/*
 * Lets the user pick a gallery image, shows it decoded at about half the screen size, and
 * re-renders it with whichever filter index setFilter receives from the horizontal thumbnail list.
 * onCreate launches the picker immediately; onActivityResult loads the choice into photo, or
 * closes the activity if nothing usable came back. photo keeps the unfiltered source while
 * tempPhoto holds what is on screen, and the cam button hands tempPhoto to FinalScreen through its
 * static field. The decode, sample-size and EXIF rotation helpers are self-contained and read the
 * image through the content resolver.
 */
package com.renlara.photoeditor.selfie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.LoadBitmap;
import com.renlara.photoeditor.R;
import com.renlara.photoeditor.pip.FinalScreen;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.FilterHelper;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.InstaFilter;

public class GalleryActivity extends AppCompatActivity {

    ImageView imageView;
    /**
     * photo stays the unfiltered decode; tempPhoto is the currently displayed, possibly filtered,
     * result.
     */
    Bitmap photo, tempPhoto;
    int screenWidth, screenHeight;
    InstaFilter instaFilter;

    GPUImageToneCurveFilter mFilter;
    GPUImage gpuImage;
    private RecyclerView recyclerView;
    ThumbAdapter thumbAdapter;
    int width;
    TextView filtername;
    final  int ACTION_GALLERY = 0;
    /**
     * thumb_id and name are parallel arrays of 31 entries passed together to ThumbAdapter, so
     * position i in the list pairs thumbnail i with label i and filter index i.
     */
    int [] thumb_id = { R.drawable.thumb_0f,R.drawable.thumb_1f,
            R.drawable.thumb_2f,R.drawable.thumb_3f, R.drawable.thumb_4f,
            R.drawable.thumb_5f, R.drawable.thumb_6f, R.drawable.thumb_7f,
            R.drawable.thumb_8f, R.drawable.thumb_9f, R.drawable.thumb_10f,
            R.drawable.thumb_11f, R.drawable.thumb_12f, R.drawable.thumb_13f,
            R.drawable.thumb_14f, R.drawable.thumb_15f, R.drawable.thumb_16f,
            R.drawable.thumb_17f, R.drawable.thumb_18f, R.drawable.thumb_19f,
            R.drawable.thumb_20f, R.drawable.thumb_21f, R.drawable.thumb_22f,
            R.drawable.thumb_23f, R.drawable.thumb_24f, R.drawable.thumb_25f,
            R.drawable.thumb_26f, R.drawable.thumb_27f,R.drawable.thumb_28f,
            R.drawable.thumb_29f, R.drawable.thumb_30f };

    String[] name = { "None", "Amaro",
            "Rise" , "Hudson", "XproII",
            "Sierra", "Lomofi", "EarlyBird",
            "Sutro", "Toaster", "Brannan", "InkWell",
            "Walden", "Hefe", "Valencia", "NasheVille",
            "1977", "LordKelvin",
            "Lookup_0", "Lookup_1","Lookup_2","Lookup_3","Lookup_4",
            "Lookup_5","Lookup_6","Lookup_7","Lookup_8","Lookup_9",
            "Lookup_10","Lookup_11","Lookup_12"
    };
    Uri uri;
    /**
     * Thirteen lookup tables for filter indices 18 to 30, which are the entries named Lookup_0 to
     * Lookup_12.
     */
    int[] bitmap_id = { R.drawable.lookup_0,R.drawable.lookup_1,R.drawable.lookup_2,
            R.drawable.lookup_3,R.drawable.lookup_4,R.drawable.lookup_5,R.drawable.lookup_6,
            R.drawable.lookup_7,R.drawable.lookup_8,R.drawable.lookup_9,R.drawable.lookup_10,
            R.drawable.lookup_11,R.drawable.lookup_12 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_selfie);
        gpuImage = new GPUImage(this);
        width = getResources().getDisplayMetrics().widthPixels;

        imageView = findViewById(R.id.gpuImageView);

        thumbAdapter = new ThumbAdapter(this, thumb_id, name, true);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(GalleryActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        recyclerView.setAdapter(thumbAdapter);

        // The picker starts right away, so the activity has no image until onActivityResult runs.
        Intent picker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picker, ACTION_GALLERY);

        findViewById(R.id.cam).setOnClickListener(clicklistener);

        filtername = findViewById(R.id.show_filter_name);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }
    final int EDITOR = 4;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode==RESULT_OK) {
            if (requestCode == ACTION_GALLERY) {
                uri = data.getData();

                // The target is half the screen in each direction, e.g. a 1080x1920 screen
                // requests 540x960.
                photo =  LoadBitmap.decodeSampledBitmapFromUri(uri,screenWidth/2,screenHeight/2,this);

                tempPhoto = photo;
                imageView.setImageBitmap(tempPhoto);
                if(isEditor){
                    startEditor();
                }
            }
            // A null photo means the decode failed, and the activity closes instead of showing an
            // empty view.
            if (photo == null)
                finish();

        }
        // Leaving the picker without choosing also closes this activity.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }


    boolean isEditor = false;
    public void startEditor(){
    }


    public void setFilter(final int index)
    {
        // Resetting to the unfiltered photo first means each filter replaces the previous one
        // rather than stacking on it.
        tempPhoto = photo;
        // Indices 0 to 17 use the named filters from FilterHelper; higher ones map onto bitmap_id,
        // e.g. index 20 loads bitmap_id[2], the table shown as Lookup_2.
        if(index<18) {
            instaFilter = FilterHelper.getFilter(this, index);
            gpuImage.setFilter(instaFilter);

        }
        else {
            GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
            lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), bitmap_id[index -18]));
            gpuImage.setFilter(lookupFilter);
        }
        // The rendered result replaces tempPhoto only, leaving photo as the source for the next
        // choice.
        tempPhoto = gpuImage.getBitmapWithFilterApplied(tempPhoto);
        gpuImage.requestRender();
        imageView.setImageBitmap(tempPhoto);
      }



    public void showFilterName(String name){
        // Alpha is reset to fully visible first so a repeated call restarts the fade, which then
        // runs over 1000 ms.
        filtername.setAlpha(1f);
        filtername.setVisibility(View.VISIBLE);
        filtername.setText(name);
        filtername.animate().alpha(0f).setDuration(1000);
    }



    View.OnClickListener clicklistener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){

                case R.id.cam:
                    // Whatever filter is currently shown is what FinalScreen receives, handed over
                    // through a static field instead of the intent.
                    FinalScreen.finalBitmap = tempPhoto;
                    Intent in = new Intent(GalleryActivity.this, FinalScreen.class);
                    startActivity(in);


                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        MainActivity.clickIndex = 0;
        super.onDestroy();
    }

    /**
     * Decodes in two passes: a bounds-only pass reads the image size without allocating pixels,
     * then a second pass decodes at the computed sample size. Each pass opens its own stream
     * because the first one is consumed. On an IOException it shows the error as a toast and
     * returns null.
     */
    public Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {

             Bitmap bm = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = this.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            try (InputStream in = this.getContentResolver().openInputStream(uri)) {
                bm =  BitmapFactory.decodeStream(in, null, options);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
        return bm;
    }



    /**
     * Calculates the sample size for decoding a bitmap so that it fits the requested width and height.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only the shorter side is compared with its limit. A 4000x3000 image against 540x960
        // gives round(3000/960) = round(3.125) = 3. A 1200x400 image gives round(400/960) = 0, and
        // BitmapFactory treats any value below 1 as 1.
        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }

        return inSampleSize;
    }



    /**
     * Reads the EXIF orientation from a fresh stream of the same uri and rotates only for 90, 180
     * and 270. Any other orientation, including undefined and mirrored ones, returns the bitmap
     * unchanged, as does a failure to open the stream.
     */
    public Bitmap checkRotationImage(Uri uri, Bitmap bitmap){
        ExifInterface ei;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
             ei = new ExifInterface(in);
        } catch (IOException e) {
            e.printStackTrace();
            return  bitmap;
        }

        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        switch(orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap=rotateImage(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap=rotateImage(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap=rotateImage(bitmap, 270);
                break;

        }

        return bitmap;
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Creates a new bitmap through the rotation matrix with filtering on; for 90 and 270 the
        // result's width and height are swapped.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


}
