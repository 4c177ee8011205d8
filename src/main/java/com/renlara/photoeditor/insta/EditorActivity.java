/*
 * Lets the user pick a gallery photo and decorate it with a blurred or preset background, a shape
 * mask, a GPU filter and text stickers, all drawn by the EditView. A picked image is decoded twice
 * at roughly screen size and corrected for EXIF rotation. The first copy becomes the displayed
 * photo; the second is handed to the view separately. Each panel is a horizontal list whose taps
 * return through onLoaded as a position plus a type tag. Most actions need a photo first and show
 * a toast otherwise. Back hides any open panel before it leaves the screen.
 */
package com.renlara.photoeditor.insta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Slide;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renlara.photoeditor.R;
import com.renlara.photoeditor.pip.FinalScreen;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.FilterHelper;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.InstaFilter;

public class EditorActivity extends AppCompatActivity implements LoadCallback {
    //sticker helper
    Bundle extras;
    /**
     * Uri of the last picked image, set in onActivityResult and read again there for EXIF
     * rotation.
     */
    static Uri imageUri;
    static Activity activity;
    /**
     * Unfiltered decode of the picked photo; switchFilter always starts from it, so choosing a new
     * filter replaces the previous one instead of stacking on it.
     */
    static Bitmap orgBitmap;
    public static Bitmap finalBitmap;
    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    public final int SELECT_PHOTO = 10;
    /**
     * Second, separate decode of the same image, given to editView.orgBitmap rather than
     * editView.photo.
     */
    public static Bitmap secondBitmap;
    AdView adView;
    //blur content
    RecyclerView bg_recyclerView;
    RecyclerView filter_Recycler;
    RecyclerView shape_Recycler;
    SeekBar blur;
    ProgressBar progressBar;
    int[] bg_thumb_ID = {};
    /**
     * Filter thumbnails; a tapped item's position is passed straight to FilterHelper.getFilter, so
     * the order here must match the filter indices.
     */
    int[] filter_thumb_ID = {
            R.drawable.thumb_0f,
            R.drawable.thumb_1f,
            R.drawable.thumb_2f,
            R.drawable.thumb_3f,
            R.drawable.thumb_4f,
            R.drawable.thumb_5f,
            R.drawable.thumb_6f,
            R.drawable.thumb_7f,
            R.drawable.thumb_8f,
            R.drawable.thumb_9f,
            R.drawable.thumb_10f,
            R.drawable.thumb_11f,
            R.drawable.thumb_12f,
            R.drawable.thumb_13f,
            R.drawable.thumb_14f,
            R.drawable.thumb_15f,
            R.drawable.thumb_16f,
            R.drawable.thumb_17f
    };
    /**
     * Shape thumbnails; position 0 turns the shape off in onLoaded, and any other position's
     * drawable id is passed to editView.setShape.
     */
    int[] res_thumb_ID = {
            R.drawable.shape_1,
            R.drawable.shaped_06,
            R.drawable.shaped_10,
            R.drawable.shaped_12,
            R.drawable.shaped_14,
            R.drawable.shaped_15,
            R.drawable.shaped_17,
            R.drawable.shaped_19,
            R.drawable.shaped_20,
            R.drawable.shaped_21,
            R.drawable.shaped_24,
            R.drawable.shaped_25,
            R.drawable.shaped_27,
            R.drawable.shaped_28,
            R.drawable.shaped_29,
            R.drawable.shaped_30,
            R.drawable.shaped_32,
            R.drawable.shaped_37,
            R.drawable.shaped_39,
            R.drawable.shaped_45,
    };
    TextView back, done;
    EditView editView;
    RelativeLayout blurLayout;
    InstaFilter instaFilter;
    GPUImage gpuImage;
    /**
     * Two-step back state: false after a panel is opened, true once back has hidden the panels, so
     * only the following back press leaves the activity.
     */
    boolean isBackPressed = false;
    AdView dialogAdview;
    /**
     * Type tags passed to the adapters and matched in onLoaded; the shape and filter lists use the
     * literals "shape" and "filter" instead.
     */
    static final String BACKGROUND = "background";
    static final String FONT = "font";
    static int finalCounter;
    //textsticker
    RelativeLayout addTextLayout;
    RecyclerView background_recycler, font_color_recycler;
    EditText editText;
    RecyclerView fontrecycler;
    /**
     * Last chosen background; 0 means the blurred background, which is why reopening the
     * background panel also shows the blur slider.
     */
    int bgPosition = 0;
    int screenwidth, screenheight;
    private String fontlist[];
    TextView textView;
    SeekBar fontSeek;
    boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why these come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // set an exit transition
            Slide slide = new Slide();
            slide.setDuration(400);
            getWindow().setExitTransition(slide);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // set an enter transition
            Slide slide = new Slide();
            slide.setDuration(400);
            getWindow().setEnterTransition(slide);
        }


        setContentView(R.layout.activity_editor);

        // Fills fontlist, which the font adapter built further down reads; it must run before that
        // adapter is created.
        getAssetsFile();
        editView = findViewById(R.id.editView);
        // Static reference used by the done button as the context for starting FinalScreen.
        activity = this;

        // Screen size is the target size for downsampling a picked photo.
        screenheight = getResources().getDisplayMetrics().heightPixels;
        screenwidth = getResources().getDisplayMetrics().widthPixels;

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        gpuImage = new GPUImage(this);

        back = findViewById(R.id.back);
        back.setOnClickListener(clicklistener);
        done = findViewById(R.id.done);
        done.setOnClickListener(clicklistener);

        blur = findViewById(R.id.blurSeekbar);
        blur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Blur radius is progress divided by 4; for example, progress 50 gives 12.5, the
                // same radius set by default when a photo loads.
                editView.setBlurMaskFilter(seekBar.getProgress() * 1.0f / 4.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        bg_recyclerView = findViewById(R.id.bg_recycler);
        shape_Recycler = findViewById(R.id.shape_recycler);
        // The activity is passed twice: once as the context and once as the LoadCallback that
        // receives taps.
        StickerAdapter bgAdapter = new StickerAdapter(this, bg_thumb_ID, this, BACKGROUND);
        StickerAdapter shapeAdapter = new StickerAdapter(this, res_thumb_ID, this, "shape");
        bg_recyclerView.setAdapter(bgAdapter);
        shape_Recycler.setAdapter(shapeAdapter);

        shape_Recycler.setItemAnimator(new DefaultItemAnimator());
        bg_recyclerView.setItemAnimator(new DefaultItemAnimator());

        findViewById(R.id.layout).setOnClickListener(clicklistener);
        findViewById(R.id.gallery_btn).setOnClickListener(clicklistener);
        findViewById(R.id.filter).setOnClickListener(clicklistener);
        findViewById(R.id.bg).setOnClickListener(clicklistener);


        //filter img
        filter_Recycler = findViewById(R.id.filter_recycler);
        StickerAdapter filterAdapter = new StickerAdapter(this, filter_thumb_ID, this, "filter");
        filter_Recycler.setAdapter(filterAdapter);
        LinearLayoutManager filtermanager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filter_Recycler.setLayoutManager(filtermanager);


        //bglayouts
        LinearLayoutManager bgLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bg_recyclerView.setLayoutManager(bgLayoutManager);
        LinearLayoutManager shapelayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        shape_Recycler.setLayoutManager(shapelayoutManager);


        progressBar = findViewById(R.id.progress_bar);
        blurLayout = findViewById(R.id.blur_container);
        blurLayout.setVisibility(View.GONE);

        screenDensity = getResources().getDisplayMetrics().density;

        initDialog();

        //add text sticker
        addTextLayout = findViewById(R.id.addtextLayout);
        //recycler
        font_color_recycler = findViewById(R.id.font_color_recycler);
        background_recycler = findViewById(R.id.back_recycler);
        fontrecycler = findViewById(R.id.font_recycler);
        fontSeek = findViewById(R.id.fontSizeSeek);
        //textView
        textView = findViewById(R.id.textView);
        editText = findViewById(R.id.edit_Text);


        ThumbAdapter bgColorAdapter;
        bgColorAdapter = new ThumbAdapter(this, textView, BACKGROUND);
        ThumbAdapter fontColorAdapter;
        fontColorAdapter = new ThumbAdapter(this, textView, FONT);

        background_recycler.setAdapter(bgColorAdapter);
        font_color_recycler.setAdapter(fontColorAdapter);
        LinearLayoutManager bgColorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager fontColorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager fontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);


        FontThumbAdapter fontThumbAdapter = new FontThumbAdapter(this, fontlist, textView);
        fontrecycler.setAdapter(fontThumbAdapter);

        fontrecycler.setLayoutManager(fontLayoutManager);
        background_recycler.setLayoutManager(bgColorLayoutManager);
        font_color_recycler.setLayoutManager(fontColorLayoutManager);

        float scale = getResources().getDisplayMetrics().density;
        // Scales the base size by density; for example, 20 at density 2 gives 40, which is used
        // both as the text size in sp and as the slider position.
        textSize = (int) (textSize * scale);
        textView.setTextSize(textSize);
        fontSeek.setProgress(textSize);

        findViewById(R.id.addtext).setOnClickListener(clicklistener);
        findViewById(R.id.donetext).setOnClickListener(clicklistener);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit replaces the preview with the typed text padded by one space on each
                // side; this preview is what gets rendered into the sticker.
                textView.setText(" " + s.toString() + " ");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        fontSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Later slider moves use the progress directly as the size, with no density
                // scaling.
                textSize = i;
                textView.setTextSize(textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        editView.recycleBitmap();
        // recycleBitmap recycled the shared photo, so the next editor must not pick it up.
        orgBitmap = null;
        secondBitmap = null;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Panel buttons first call restoreButtons so only one panel is open, then clear isBackPressed
     * so the next back press closes the panel instead of leaving.
     */
    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bg:
                    restoreButtons();
                    isBackPressed = false;
                    // With the blur background selected, the blur slider is shown again along with
                    // the list.
                    if (bgPosition == 0) {
                        blurLayout.setVisibility(View.VISIBLE);
                    }
                    bg_recyclerView.setVisibility(View.VISIBLE);
                    break;

                case R.id.layout:
                    restoreButtons();
                    isBackPressed = false;
                    shape_Recycler.setVisibility(View.VISIBLE);
                    break;
                case R.id.filter:
                    restoreButtons();
                    isBackPressed = false;
                    filter_Recycler.setVisibility(View.VISIBLE);
                    break;
                case R.id.gallery_btn:
                    Intent galleryIntent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, SELECT_PHOTO);
                    break;
                case R.id.done:
                    // Finishing needs a photo; editView.setFinalBitmap runs before FinalScreen
                    // starts.
                    if (editView.photo != null) {
                        editView.setFinalBitmap();
                        Intent intent = new Intent(activity, FinalScreen.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(EditorActivity.this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.back:
                    onBackPressed();
                    break;

                case R.id.addtext:
                    restoreButtons();
                    isBackPressed = false;
                    if (editView.photo != null) {
                        addTextLayout.setVisibility(View.VISIBLE);

                    } else {
                        Toast.makeText(EditorActivity.this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.donetext:
                    // Empty input is ignored and the text panel stays open.
                    if (editText.getText().length() > 0) {
                        addTextLayout.setVisibility(View.GONE);
                        addTextSticker();
                    }
                    break;
            }
        }
    };

    /**
     * Receives list taps from StickerAdapter and dispatches on the type tag. Every branch needs a
     * picked photo, and each otherwise shows a toast.
     */
    @Override
    public void onLoaded(int position, String type) {
        switch (type) {
            case BACKGROUND:
                if (editView.photo != null) {
                    bgPosition = position;
                    // Position 0 selects the blurred background at the default radius of 12.5 and
                    // shows the slider; other positions go to editView.setBackground and hide it.
                    if (position == 0) {
                        blurLayout.setVisibility(View.VISIBLE);
                        editView.setBlurMaskFilter(12.5f);
                    } else {
                        editView.setBackground(position);
                        blurLayout.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                }
                break;

            case "shape":
                if (editView.photo != null) {
                    blurLayout.setVisibility(View.GONE);
                    // Position 0 clears the shape flag and redraws; other positions set the flag
                    // before loading the shape drawable.
                    if (position == 0) {
                        editView.isShape = false;
                        editView.invalidate();
                    } else {
                        editView.isShape = true;
                        editView.setShape(res_thumb_ID[position]);
                    }
                } else {
                    Toast.makeText(this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                }
                break;
            case "filter":
                if (editView.photo != null) {
                    blurLayout.setVisibility(View.GONE);
                    // The progress bar is shown before switchFilter runs on this thread;
                    // switchFilter hides it again when the filtered bitmap is ready.
                    progressBar.setVisibility(View.VISIBLE);
                    switchFilter(position);
                    break;
                } else {
                    Toast.makeText(this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                }
        }
    }

    public void addImageFromGallery() {
        Intent galleryIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, SELECT_PHOTO);
    }

    /**
     * Hides the three lists and the text panel; the blur slider is left as it is and only changes
     * through the background and other choices.
     */
    public void restoreButtons() {
        if (bg_recyclerView.isShown()) {
            bg_recyclerView.setVisibility(View.GONE);
        }
        if (filter_Recycler.isShown()) {
            filter_Recycler.setVisibility(View.GONE);
        }
        if (shape_Recycler.isShown()) {
            shape_Recycler.setVisibility(View.GONE);

        }
        addTextLayout.setVisibility(View.GONE);
    }

    /**
     * The first back press after opening a panel only hides panels; the next one falls through to
     * the normal back behavior.
     */
    @Override
    public void onBackPressed() {
        if (!isBackPressed) {
            restoreButtons();
            isBackPressed = true;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs the chosen filter on the unfiltered orgBitmap through GPUImage and shows the result.
     * getBitmapWithFilterApplied returns a new bitmap, so orgBitmap stays available for the next
     * choice.
     */
    public void switchFilter(int position) {
        Bitmap image = orgBitmap;
        instaFilter = FilterHelper.getFilter(this, position);
        gpuImage.setImage(image);
        gpuImage.setFilter(instaFilter);
        editView.photo = gpuImage.getBitmapWithFilterApplied();
        editView.invalidate();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks leave the current photo untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PHOTO) {

                imageUri = data.getData();
                // The two bitmaps are decoded separately, so the displayed photo and
                // editView.orgBitmap are distinct objects; both get the same EXIF rotation.
                secondBitmap = decodeSampledBitmapFromUri(imageUri, screenwidth, screenheight);
                orgBitmap = decodeSampledBitmapFromUri(imageUri, screenwidth, screenheight);
                orgBitmap = checkRotationImage(imageUri, orgBitmap);
                secondBitmap = checkRotationImage(imageUri, secondBitmap);
                editView.photo = orgBitmap;
                editView.orgBitmap = secondBitmap;
                // A new photo starts on the blurred background at the default radius before the
                // view is reset.
                editView.setBlurMaskFilter(12.5f);
                editView.resetPhoto();
            }
        }
    }

    /**
     * Opens a second stream to read EXIF orientation and rotates to match. It handles only 90, 180
     * and 270; normal, undefined and flipped orientations come back unchanged, and so does the
     * bitmap when the stream can't be read.
     */
    public Bitmap checkRotationImage(Uri uri, Bitmap bitmap) {
        ExifInterface exifInterface;

        try (InputStream in = getContentResolver().openInputStream(uri)) {
            exifInterface = new ExifInterface(in);
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                // A 90 or 270 rotation swaps width and height; for example, a 1500x2000 decode
                // becomes 2000x1500.
                bitmap = rotateImage(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateImage(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateImage(bitmap, 270);
                break;
        }
        return bitmap;
    }


    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new filtered bitmap; the source is not recycled here.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Decodes in two passes: bounds only, then pixels with a sample size. Each pass reopens the
     * stream because the first pass consumes it. On IOException it shows a toast and returns null.
     */
    public Bitmap decodeSampledBitmapFromUri(Uri uri, int width, int height) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // First decode with inJustDecodeBounds=true to check dimensions
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, width, height);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
        return bitmap;
    }

    /**
     * Picks a sample size from the shorter side of the image. For example, 4000x3000 against
     * 1080x1920 takes the landscape branch: round(3000/1920) = 2, giving 2000x1500. Images within
     * both limits stay at 1. BitmapFactory rounds the size down to a power of two and treats
     * values below 1 as 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            // Scale by the ratio of the shorter side to its requested size.
            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }

        }
        return inSampleSize;
    }

    Dialog exitDialog;

    /**
     * Builds the exit dialog once. Yes sets exit and calls onBackPressed, so it goes through the
     * two-step back state. No resets that state and dismisses the dialog.
     */
    public void initDialog() {
        exitDialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialoglayout, null);
        exitDialog.setContentView(view);

        view.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit = true;
                onBackPressed();
            }
        });
        view.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit = false;
                isBackPressed = false;
                exitDialog.dismiss();
            }
        });


    }


    //text
    public void addTextSticker() {
        // Renders the preview TextView through its drawing cache. createBitmap copies the cache so
        // the copy survives disabling the cache, and the rounding step recycles that copy, not the
        // view's cache. The corner radius is 10% of the height; for example, 80 px tall gives 8
        // px.
        textView.setDrawingCacheEnabled(true);
        textView.buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(textView.getDrawingCache());
        Bitmap drawingText = getRoundCornerBitmap(b, (b.getHeight() * .10f));
        editView.addTextBitmap(drawingText);
        textView.setDrawingCacheEnabled(false);
    }

    /**
     * Lists file names under the assets folder "font" for the font adapter; if listing fails,
     * fontlist stays null.
     */
    public void getAssetsFile() {
        try {
            fontlist = getAssets().list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints an opaque rounded rectangle, then draws the bitmap with SRC_IN so only pixels inside
     * the rectangle are kept. The input bitmap is recycled, so callers must not use it afterwards.
     * A null input is returned as null.
     */
    public static final Bitmap getRoundCornerBitmap(Bitmap bitmap, float radii) {
        if (bitmap != null) {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // Only the alpha of this color matters, because SRC_IN keeps source pixels wherever
            // the rectangle is opaque.
            final int color = 0xFF010101;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, radii, radii, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            bitmap.recycle();

            return output;
        } else {
            return bitmap;
        }

    }

    /**
     * Base text size, multiplied by screen density in onCreate before first use.
     */
    int textSize = 20;
    float screenDensity = 1;
}
