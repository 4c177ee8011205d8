/*
 * Shows a live camera preview through a blurring GPU filter in a square GLSurfaceView and overlays
 * a photo frame effect built from frame, mask and optional source bitmaps. Two horizontal
 * thumbnail lists, frames and shapes, fill through LoadEffectThumbCallback as LoadEffectItemAsync
 * reports items. Choosing an effect loads its details with LoadEffectDetailAsync, and
 * onEffectDetailLoaded passes them to drawEffect, which hands three Effect objects to MGPUImage.
 * The inner CameraLoader opens the camera in onResume and releases it in onPause, and a non-null
 * static path at resume loads that effect from external storage. Capture raises a static flag on
 * MGPUImage, and onBitmapLoaded then opens FinalScreen.
 */
package com.renlara.photoeditor.pip;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.R;
import com.renlara.photoeditor.pip.render.Effect;
import com.renlara.photoeditor.pip.render.GPUImageFastPseudoGaussianBlurFilter;
import com.renlara.photoeditor.pip.render.MGPUImage;
import com.renlara.photoeditor.pip.store.RowItem;
import com.renlara.photoeditor.pip.store.StoreActivity;
import com.renlara.photoeditor.pip.utils.CameraHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends AppCompatActivity implements LoadEffectThumbCallback {
    private GLSurfaceView glSurfaceView;
    int screenWidth;
    /**
     * Set by setUpCamera, true only for a front-facing camera; drawEffect copies it into each
     * frame effect.
     */
    boolean flipHorizontal = false;
    private CameraHelper mCameraHelper;
    private CameraLoader mCamera;
    private MGPUImage mGPUImage;
    RecyclerView pip_thumb, shape_thumb;
    ThumbAdapter thumbAdapter, shapeAdapter;
    public static Bitmap photo;
    EffectItem effectItem;
    LoadEffectItemAsync loadEffectItemAsync;
    AdScreen adScreen;
    ArrayList<EffectItem> effectItemArrayList, shapeArrayList;
    Bundle extras;
    /**
     * While false, the first frame thumbnail that arrives is loaded and drawn automatically; once
     * true, incoming thumbnails only fill the list.
     */
    boolean isEffectSet = false;
    /**
     * Replaced in onCreate by findFrontFacingCamera, so it may be -1; CameraLoader copies it as
     * its starting camera id.
     */
    int camIndex = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Folder name under the app's ".pip" directory on external storage; onResume consumes it once
     * and sets it back to null.
     */
    public static String path;
    public static int count;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // Releases the open camera and opens the next one by index.
                case R.id.pip_switch_camera:

                    mCamera.switchCamera();
                    // setUpCamera may change flipHorizontal for the new camera, and drawEffect
                    // copies that flag into the frame effect, so the effect is redrawn once loaded.
                    if (effectItem != null)
                        drawEffect(effectItem);


                    break;

                case R.id.pip_capture:

                    // Only raises the static flag; the result comes back through onBitmapLoaded,
                    // which this activity registers in onCreate.
                    MGPUImage.isCreated = true;


                    break;

                case R.id.pip_gallery:

                    Intent intent = new Intent(CameraActivity.this, GalleryActivity.class);
                    startActivity(intent);

                    break;

                case R.id.more_btn:

                    Intent storeIntent = new Intent(CameraActivity.this, StoreActivity.class);
                    startActivity(storeIntent);
                    break;
                // Toggles between the two lists so exactly one of them is visible.
                case R.id.shape:

                    if (shape_thumb.isShown()) {
                        shape_thumb.setVisibility(View.GONE);
                        pip_thumb.setVisibility(View.VISIBLE);
                    } else {
                        shape_thumb.setVisibility(View.VISIBLE);
                        pip_thumb.setVisibility(View.GONE);
                    }
                    break;

            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            Slide slide = new Slide();
            slide.setDuration(500);
            getWindow().setExitTransition(slide);
            getWindow().setEnterTransition(slide);

        }

        setContentView(R.layout.activity_camera);
        // Discards any path left from an earlier instance so onResume does not load a stale
        // effect.
        path = null;

        effectItemArrayList = new ArrayList<>();
        shapeArrayList = new ArrayList<>();

        glSurfaceView = findViewById(R.id.glSurfaceView);
        mGPUImage = new MGPUImage(this);
        GPUImageFastPseudoGaussianBlurFilter filter = new GPUImageFastPseudoGaussianBlurFilter(7.0f);
        mGPUImage.setFilter(filter);
        mGPUImage.setGLSurfaceView(glSurfaceView);


        mCameraHelper = new CameraHelper(this);
        // Must run before CameraLoader is constructed, because its constructor copies camIndex.
        camIndex = findFrontFacingCamera();
        mCamera = new CameraLoader();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        // The preview is square at full screen width; screenWidth also drives the preview size
        // choice and the mask scale in drawEffect.
        glSurfaceView.getLayoutParams().width = screenWidth;
        glSurfaceView.getLayoutParams().height = screenWidth;
        glSurfaceView.requestLayout();

        photo = BitmapFactory.decodeResource(getResources(), R.drawable.frame_04);

        findViewById(R.id.pip_switch_camera).setOnClickListener(clickListener);
        findViewById(R.id.pip_capture).setOnClickListener(clickListener);

        thumbAdapter = new ThumbAdapter(CameraActivity.this, effectItemArrayList, CameraActivity.this, "frame");


        pip_thumb = findViewById(R.id.pip_recycler);
        pip_thumb.setAdapter(thumbAdapter);
        pip_thumb.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CameraActivity.this, LinearLayoutManager.HORIZONTAL, false);

        pip_thumb.setLayoutManager(linearLayoutManager);


        mGPUImage.loadBitmapCallback(this);

        findViewById(R.id.shape).setOnClickListener(clickListener);
        // Shapes load right away, while frames are loaded in onResume.
        new LoadEffectItemAsync(CameraActivity.this, this, "shapes", false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        shapeAdapter = new ThumbAdapter(CameraActivity.this, shapeArrayList, this, "shapes");
        shape_thumb = findViewById(R.id.shape_recycler);
        shape_thumb.setAdapter(shapeAdapter);
        LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        shape_thumb.setLayoutManager(shapeLayoutManager);
        findViewById(R.id.pip_gallery).setOnClickListener(clickListener);
        findViewById(R.id.more_btn).setOnClickListener(clickListener);
        // Created but not started, so its status is PENDING and onResume replaces it with a task
        // that runs.
        loadEffectItemAsync =  new LoadEffectItemAsync(this, this, "frame", false);
        adScreen = new AdScreen(this);

    }
    private void requestNewInterstitial() {
    }
    /**
     * Returns the index of the first front-facing camera, or -1 when there is none.
     */
    private int findFrontFacingCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                Log.d("TAG","Camera found");
                return cameraId;
            }
        }
        return cameraId;
    }
    @Override
    protected void onResume() {

        // The camera is set up first so that flipHorizontal is current before drawEffect runs
        // below.
        mCamera.onResume();

      // The frame list is rebuilt only when no load is running; clearing it first stops a second
      // visit from adding every frame twice.
      if(loadEffectItemAsync.getStatus()!= AsyncTask.Status.RUNNING)
      {
          effectItemArrayList.clear();
          loadEffectItemAsync =  new LoadEffectItemAsync(CameraActivity.this, this, "frame", false);
          loadEffectItemAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

      }

        // Redraws the current effect over the reopened camera.
        if(effectItem!=null)
                   drawEffect(effectItem);
        // Builds an effect for a folder on external storage, marked as from device so drawEffect
        // decodes files instead of assets; its details load asynchronously and arrive in
        // onEffectDetailLoaded.
        if(path!=null)
        {
            effectItem = new EffectItem();
            effectItem.setParentName(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.pip/" + path);
            effectItem.setHasSource(isFileExists(effectItem.getParentName(),effectItem.isFromDevice));
            effectItem.setThumbPath(effectItem.getParentName() + "/thumb.png");
            effectItem.setFromDevice(true);
            new LoadEffectDetailAsync(CameraActivity.this, effectItem, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            path = null;
            // Stops the first thumbnail of the reloaded frame list from replacing this effect.
            isEffectSet = true;

        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releasing the camera here frees it for other apps while this screen is hidden.
        mCamera.onPause();
        super.onPause();
    }

    @Override
    public void onRowItemLoaded(RowItem rowItem) {


    }

    /**
     * A type of "frame" goes to the frame list; any other type goes to the shapes list.
     */
    @Override
    public void onEffectThumbLoaded(EffectItem effectItem, final String type) {


      if (type.equals("frame")) {
            effectItemArrayList.add(effectItem);
            thumbAdapter.notifyDataSetChanged();
            if (!isEffectSet) {
                new LoadEffectDetailAsync(this, effectItem, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                isEffectSet = true;
            }

        } else {
            shapeArrayList.add(effectItem);
            shapeAdapter.notifyDataSetChanged();

        }
        Log.d("TAG", "Path " + effectItem.getThumbPath());


    }

    @Override
    public void onEffectDetailLoaded(EffectItem effectItem) {
      // Kept so that onResume and camera switches can redraw the same effect.
      this.effectItem = effectItem;
      drawEffect(effectItem);
      isEffectSet = true;
    }

    @Override
    public void onBitmapLoaded() {

        Intent intent = new Intent(this, FinalScreen.class);
        startActivity(intent);
    }


    /**
     * Selects and scrolls to the list entry whose parent name matches the current effect; for
     * example, a match at the third entry sets currentPosition to 2, and nothing changes when
     * there is no match or no effect.
     */
    @Override
    public void onLoadingFinished() {


       if(effectItem!=null) {
           for (EffectItem obj : effectItemArrayList) {
               if (obj.getParentName().equals(effectItem.getParentName())) {

                   ThumbAdapter.currentPosition = effectItemArrayList.indexOf(obj);
                   thumbAdapter.notifyItemChanged(ThumbAdapter.currentPosition);

                   if (ThumbAdapter.currentPosition >= 0 && ThumbAdapter.currentPosition < effectItemArrayList.size())
                       pip_thumb.smoothScrollToPosition(ThumbAdapter.currentPosition);


                   break;
               }

           }
       }
    }


    @Override
    public void onBackPressed() {


        // Back first closes the shapes list and shows the frames again; only then does it leave
        // the activity.
        if(shape_thumb.isShown())
        {

            shape_thumb.setVisibility(View.GONE);
            pip_thumb.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Builds three effects: source only when the item has one, mask always, and a frame holding
     * the geometry. Device items are decoded from files, others from assets.
     */
    public void drawEffect(EffectItem item) {
        Effect source = new Effect();

        if (item.isHasSource()) {

            if (item.isFromDevice) {
                source.setBitmap(BitmapFactory.decodeFile(item.getSourcePath()));
            } else {
                source.setBitmap(getBitmapFromAsset(this, item.getSourcePath()));
            }
        }


        Effect mask = new Effect();
        if (item.isFromDevice) {
            mask.setBitmap(BitmapFactory.decodeFile(item.getMaskPath()));
        } else {
            mask.setBitmap(getBitmapFromAsset(this, item.getMaskPath()));
        }
        mask.isMask = true;

        Effect frame = new Effect();

        // Scales item coordinates from mask pixels to screen pixels: a 1080 wide screen with a
        // mask 540 tall gives 2.0.
        float scaleFactor = (screenWidth * 1.0f) / mask.mBitmap.getHeight();
        frame.setScaleFactor(scaleFactor, item);

        if (item.isHasSource()) {
            // Bounds of the source image, turned into vertices measured against the mask width.
            float[] vertexes = {item.getLeft(), item.getTop(), item.getRight(), item.getBottom()};
            frame.calculateVertices(vertexes, mask.mBitmap.getWidth());
        }
        frame.isFrame = true;
        frame.flipHorizontal = flipHorizontal;
        frame.setEffectVertexInfoList(item.getVertexListArrayList(), mask.mBitmap.getWidth());

        // The order frame, mask, source is the order MGPUImage.setEffects takes them.
        mGPUImage.setEffects(frame, mask, source);

    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public Bitmap getBitmapFromAsset(Context context, String imageSource) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(imageSource);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            Log.d("TAG", "Exception ThumbAdapter" + e.getMessage());
            bitmap = null;
        }
        return bitmap;
    }

    public Camera.Size getBestPreviewSize(int width, Camera.Parameters parameters) {
        // The list must hold at least one size, since index 0 is read unconditionally below.
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (int i = 0; i < sizes.size(); i++) {
            Log.d("TAG", " width " + sizes.get(i).width);

        }
        // The order of the list is judged from its first two widths. Ascending: the widest entry
        // from index 1 that is no wider than width is chosen (176, 320, 640 with width 1080
        // gives 640). Descending: the first entry from index 1 that is at least width wide is
        // chosen (1920, 1280, 720 gives 1280). If none qualifies, the first entry stays.
        Camera.Size bestSize = sizes.get(0);
        if (sizes.size() > 1) {
            for (int i = 1; i < sizes.size(); i++) {
                if (sizes.get(0).width < sizes.get(1).width) {
                    if (width >= sizes.get(i).width) bestSize = sizes.get(i);
                    else break;
                } else {
                    if (width <= sizes.get(i).width) {
                        bestSize = sizes.get(i);
                        break;
                    }
                }
            }
        }
        return bestSize;
    }

    public boolean isFileExists(String folderPath,boolean isFromDevice)
    {

        if(isFromDevice)
         return assetExists(this,folderPath+"/source.png");
        else
        {

            return (new File(folderPath+"/source.png").exists());

        }
    }

    /**
     * True only when the asset opens; the stream is closed at once without being read.
     */
    public boolean assetExists(Context context, String imageSource) {
        boolean check = false;
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(imageSource);
            inputStream.close();
            check = true;
        } catch (IOException e) {
            Log.d("TAG", "Exception ThumbAdapter" + e.getMessage());
            check = false;
        }
        return check;
    }


    /**
     * Holds the open camera and its id; the id survives pause and resume, so resume reopens the
     * same camera.
     */
    private class CameraLoader {

        private int mCurrentCameraId = 0;

        private Camera mCameraInstance;

        public CameraLoader() {
            mCurrentCameraId = camIndex;

        }

        public void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Cycles through the cameras: with two cameras, id 1 becomes (1 + 1) % 2 = 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            // If the requested camera cannot be opened, camera 0 is tried and becomes the current
            // camera. If that fails too, the activity finishes.
            if (mCameraInstance == null) {
                mCameraInstance = getCameraInstance(0);
                mCurrentCameraId = 0;
            }
            Camera.Parameters parameters;
            if (mCameraInstance == null) {
                Toast.makeText(CameraActivity.this, "Unable to Open Camera Please Restart Phone", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            parameters = mCameraInstance.getParameters();

            if (parameters != null) {
                // Picks the supported preview size that best matches the square view width.
                Camera.Size previewSize = getBestPreviewSize(screenWidth, parameters);
                if (previewSize != null) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                }
            }
            // Continuous picture focus is set only where the camera lists it as supported.
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // Parameters must be applied before MGPUImage starts the preview below.
            mCameraInstance.setParameters(parameters);

            int orientation = mCameraHelper.getCameraDisplayOrientation(CameraActivity.this, mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            // The renderer also gets the flag so its effect drawing mirrors the same way as the
            // preview.
            flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImage.mRenderer.effectFlipHorizontal = flipHorizontal;
            mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);

        }

        /**
         * A safe way to get an instance of the Camera object.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
                // Camera is not available (in use or does not exist)
            }
            return c;
        }

        /**
         * Clears the preview callback before release so no further frames are delivered; the null
         * check makes repeated calls harmless.
         */
        private void releaseCamera() {
            if (mCameraInstance != null) {
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }
    }
}
