/*
 * Runs a live camera preview through a GPU filter chain and lets the user pick a filter from a
 * horizontal thumbnail strip, open a gallery screen, or pick an image for editing. After each
 * setFilter call the chain holds the beauty filter followed by one colour filter. setFilter runs
 * on a thumbnail tap, when the beauty seek bar is released, on a camera switch and on resume, and
 * previousPosition carries the current choice between those calls. CameraLoader opens the camera
 * in onResume and releases it in onPause, handing each opened camera to MGPUImage with its display
 * rotation and mirroring. The editor path picks an image, decodes it to screen size and passes it
 * to the text screen through a static field.
 */
package com.renlara.photoeditor.selfie;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.LoadBitmap;
import com.renlara.photoeditor.OptionScreen;
import com.renlara.photoeditor.R;
import com.renlara.photoeditor.TextActivity;
import com.renlara.photoeditor.pip.AdScreen;
import com.renlara.photoeditor.pip.utils.CameraHelper;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.FilterHelper;
import jp.co.cyberagent.android.gpuimage.GPUImageBeautyFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.InstaFilter;

public class MainActivity extends Activity {

    private RecyclerView recyclerView;
    public static Bitmap photo;
    ThumbAdapter thumbAdapter;
    int previousPosition = 0;
    /**
     * Labels indexed by filter position. Positions 0 to 17 are built by FilterHelper and 18 to 30
     * by lookup tables, so this array, thumb_id, bitmap_id and the split in setFilter must stay
     * aligned.
     */
    String[] name = {"None", "Amaro", "Rise", "Hudson", "XproII", "Sierra", "Lomofi", "EarlyBird", "Sutro", "Toaster", "Brannan", "InkWell", "Walden", "Hefe", "Valencia", "NasheVille", "1977", "LordKelvin", "Lookup_0", "Lookup_1", "Lookup_2", "Lookup_3", "Lookup_4", "Lookup_5", "Lookup_6", "Lookup_7", "Lookup_8", "Lookup_9", "Lookup_10", "Lookup_11", "Lookup_12"};
    final int ACTION_GALLERY = 3;
    final int EDITOR = 4;
    LinearLayout galleryButton;
    TextView filtername;
    ImageButton change;
    static boolean isSavedPicture;
    LinearLayout editor;
    Uri uri;
    static int width;
    static int height;
    static int clickIndex;
    RelativeLayout please_wait;
    Camera.Size newSize;
    AdScreen adScreen;
    Boolean isGallery = false;
    MGPUImage mGPUImage;
    private CameraLoader mCamera;
    private CameraHelper mCameraHelper;
    static int degree;
    SeekBar seekBar;
    private Window window;
    int initialBrightness;
    GLSurfaceView glSurfaceView;
    private ContentResolver cResolver;
    SharedPreferences.Editor sharedEditor;
    GPUImageBeautyFilter beautyFilter;
    InstaFilter mInstaFilter;
    private GPUImageFilterGroup magicFilterGroup;

    ArrayList<GPUImageFilter> mFilters;
    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cam:
                       // Only raises a flag on the renderer; no picture is taken in this method.
                       mGPUImage.mRenderer.isSave = true;
                    break;

                case R.id.gallery:
                    Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                    startActivity(intent);
                    break;

                case R.id.editor:
                    Intent pickIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    // The result comes back to onActivityResult under ACTION_GALLERY.
                    startActivityForResult(pickIntent, ACTION_GALLERY);
                    break;
            }
        }
    };

    /**
     * One thumbnail per entry in name, 31 in all; the adapter takes its item count from this
     * length.
     */
    int[] thumb_id = {R.drawable.thumb_0f, R.drawable.thumb_1f, R.drawable.thumb_2f, R.drawable.thumb_3f
            , R.drawable.thumb_4f, R.drawable.thumb_5f, R.drawable.thumb_6f, R.drawable.thumb_7f, R.drawable.thumb_8f
            , R.drawable.thumb_9f, R.drawable.thumb_10f, R.drawable.thumb_11f, R.drawable.thumb_12f, R.drawable.thumb_13f
            , R.drawable.thumb_14f, R.drawable.thumb_15f, R.drawable.thumb_16f, R.drawable.thumb_17f, R.drawable.thumb_18f
            , R.drawable.thumb_19f, R.drawable.thumb_20f, R.drawable.thumb_21f, R.drawable.thumb_22f, R.drawable.thumb_23f
            , R.drawable.thumb_24f, R.drawable.thumb_25f, R.drawable.thumb_26f, R.drawable.thumb_27f, R.drawable.thumb_28f
            , R.drawable.thumb_29f, R.drawable.thumb_30f};

    /**
     * Lookup images for positions 18 to 30, read at index pos - 18, so position 20 uses lookup_2.
     */
    int[] bitmap_id = {R.drawable.lookup_0, R.drawable.lookup_1, R.drawable.lookup_2, R.drawable.lookup_3, R.drawable.lookup_4, R.drawable.lookup_5
            , R.drawable.lookup_6, R.drawable.lookup_7, R.drawable.lookup_8, R.drawable.lookup_9, R.drawable.lookup_10
            , R.drawable.lookup_11, R.drawable.lookup_12};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        seekBar = findViewById(R.id.filterseekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is scaled down by 100, so a progress of 50 gives a beauty level of
                // 0.5.
                float progress = seekBar.getProgress();
                progress = progress * 1.0f / 100;
                beautyFilter.setBeautyLevel(progress);
                // Rebuilding the group for the current position also requests a new frame, so the
                // changed level shows without picking another filter.
                setFilter(previousPosition);
            }
        });

        clickIndex = 0;
        mFilters = new ArrayList<>();
        // Passing false makes each thumbnail tap call back into this activity rather than
        // GalleryActivity.
        thumbAdapter = new ThumbAdapter(MainActivity.this, thumb_id, name, false);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(thumbAdapter);
        please_wait = findViewById(R.id.please_wait);
        // The screen size in pixels is kept in static fields and later bounds the image decoded in
        // startEditor.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        change = findViewById(R.id.switch_camera);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCamera.switchCamera();
            }
        });

        beautyFilter = new GPUImageBeautyFilter();

        mGPUImage = new MGPUImage(this);

        glSurfaceView = findViewById(R.id.glsurfaceView);
        // Gives the preview a 3:4 shape from the screen width, for example a width of 1080 gives a
        // height of 1440.
        glSurfaceView.getLayoutParams().height = width * 4 / 3;
        mGPUImage.setGLSurfaceView(glSurfaceView);

        // The first group holds only the beauty filter; the colour filter joins when onResume
        // calls setFilter.
        mInstaFilter = FilterHelper.getFilter(this, 1);
        mFilters.add(beautyFilter);
        magicFilterGroup = new GPUImageFilterGroup(mFilters);
        mGPUImage.setFilter(magicFilterGroup);
        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();
        // The facing constant returned here is used directly as a camera id.
        mCamera.mCurrentCameraId = getFrontFacingCamera();

        galleryButton = findViewById(R.id.gallery);
        galleryButton.setOnClickListener(clicklistener);
        editor = findViewById(R.id.editor);
        editor.setOnClickListener(clicklistener);
        findViewById(R.id.cam).setOnClickListener(clicklistener);
        filtername = findViewById(R.id.show_filter_name);
        adScreen = new AdScreen(this);
        // This editor is only written in rateTheApp.
        sharedEditor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
    }

    @Override
    protected void onPause() {
        // Releasing here lets the camera be opened again by the next onResume.
        mCamera.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mCamera.onResume();
        // Reapplies the last chosen filter after the camera has been reopened.
        setFilter(previousPosition);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTION_GALLERY) {
                uri = data.getData();

                startEditor();
            }
        }
    }

    /**
     * This needs getInitialBrightness to have run first, because that method sets cResolver and
     * window. For example, a brightness of 128 gives a window level of about 0.50.
     */
    public void setBrightness(int brightness) {
        android.provider.Settings.System.putInt(cResolver,
                android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
        WindowManager.LayoutParams layoutpars = window.getAttributes();
        layoutpars.screenBrightness = brightness / 255f;
        window.setAttributes(layoutpars);
    }

    public void getInitialBrightness() {
        // Change the screen brightness change mode to manual.
        cResolver = getContentResolver();
        window = getWindow();
        try {
            // The mode is switched before the value is read. If the setting is missing,
            // initialBrightness keeps its previous value.
            android.provider.Settings.System.putInt(cResolver,
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            initialBrightness = android.provider.Settings.System.getInt(cResolver,
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void startEditor() {
        // The picked image is decoded at a sample size bounded by the screen size. The text screen
        // is opened only when decoding gave a bitmap.
        OptionScreen.orgBitmap = LoadBitmap.decodeSampledBitmapFromUri(uri, width, height, this);
        if (OptionScreen.orgBitmap != null) {
            startActivity(new Intent(MainActivity.this, TextActivity.class));
        }
    }

    private class CameraLoader {
        /**
         * Overwritten in onCreate by getFrontFacingCamera before the first onResume.
         */
        private int mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        private Camera mCameraInstance;

        public void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Cycles through the ids, so with two cameras id 1 becomes 0 and id 0 becomes 1.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
            // Rebuilds the filter group for the newly opened camera, keeping the chosen position.
            setFilter(previousPosition);
        }

        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            // A camera that can't be opened leaves the preview empty.
            if (mCameraInstance == null) {
                return;
            }
            final Camera.Parameters parameters = mCameraInstance.getParameters();
            // Continuous focus is set only when the camera lists it, so setParameters is never
            // given an unlisted focus mode.
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCameraInstance.setParameters(parameters);

            // The rotation is stored in the static degree field and also handed to MGPUImage for
            // the preview.
            degree = mCameraHelper.getCameraDisplayOrientation(
                    MainActivity.this,
                    mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            // Only a front-facing camera is mirrored, so the preview acts like a mirror.
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImage.setUpCamera(mCameraInstance, degree, flipHorizontal, false);
        }

        private Camera getCameraInstance(final int id) {
            Camera c = null;
            // Any failure to open, such as a camera held by another app, is logged and yields
            // null.
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Camera", "Instance" + e.getMessage());
            }
            return c;
        }

        private void releaseCamera() {
            // The preview callback is cleared before release so no more frames are delivered to
            // the released camera. mCameraInstance is then null until setUpCamera runs again,
            // and stays null when no camera could be opened.
            if (mCameraInstance == null) {
                return;
            }
            mCameraInstance.setPreviewCallback(null);
            mCameraInstance.release();
            mCameraInstance = null;
        }
    }

    public void showFilterName(String name) {
        filtername.setAlpha(1f);
        filtername.setVisibility(View.VISIBLE);
        filtername.setText(name);
        // The label fades out over one second but stays VISIBLE while transparent; each call
        // resets alpha to 1 first.
        filtername.animate().alpha(0f).setDuration(1000);
    }

    public void hideFilterName() {
        filtername.setVisibility(View.GONE);
    }

    public void setFilter(int pos) {
        previousPosition = pos;
        // Positions below 18 get a FilterHelper filter, and the rest use a lookup image, for
        // example position 25 reads bitmap_id[7]. The beauty filter always comes first.
        if (pos < 18) {
            mInstaFilter = FilterHelper.getFilter(MainActivity.this, pos);
            mFilters.clear();
            mFilters.add(beautyFilter);
            mFilters.add(mInstaFilter);
        } else {
            GPUImageLookupFilter lookupFilter;
            lookupFilter = new GPUImageLookupFilter();
            lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), bitmap_id[pos - 18]));
            mFilters.clear();
            mFilters.add(beautyFilter);
            mFilters.add(lookupFilter);
        }
        magicFilterGroup = null;
        // A new group is built each time from the refilled list, then requestRender asks for a
        // frame with it.
        magicFilterGroup = new GPUImageFilterGroup(mFilters);
        mGPUImage.setFilter(magicFilterGroup);
        mGPUImage.requestRender();
    }

    public int getFrontFacingCamera() {
        // With more than one camera the front-facing id is chosen, otherwise the back-facing one.
        if (Camera.getNumberOfCameras() > 1) {
            return Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    public void rateTheApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyDialogTheme);
        getLayoutInflater();
        builder.setTitle("Rate");
        builder.setMessage("Would you mind giving us feedback");
        builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Rate 5 Star", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens the store page, then records "rate" as true. commit writes it
                // synchronously before the activity finishes.
                adScreen.openPlayStore(1);
                sharedEditor.putBoolean("rate", true);
                sharedEditor.commit();
                dialogInterface.dismiss();
                finish();
            }
        }).show();
    }
}
