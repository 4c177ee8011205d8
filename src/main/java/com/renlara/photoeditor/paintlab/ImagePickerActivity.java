/*
 * Lets the user pick a filter from a three-column thumbnail grid, take or choose a photo, and then
 * shows the filtered result on FinalScreen. selectImage records the tapped grid position and asks
 * for a photo source. onActivityResult routes by that position to one of three paths: a local
 * GPUImage filter, a FilterHelper filter applied through setFilter, or a remote DeepFilter style
 * run by WorkingAsyncTask. The remote path uploads a shrunken JPEG, calls the algorithm with JSON
 * naming the upload, a save path and the style, then downloads what was saved. Each path that
 * succeeds stores its output in the static FinalScreen.finalBitmap before starting FinalScreen,
 * and the progress dialog built by initProcessDialog stays up while the work runs.
 */
package com.renlara.photoeditor.paintlab;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.transition.Slide;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.algorithmia.APIException;
import com.algorithmia.Algorithmia;
import com.algorithmia.AlgorithmiaClient;
import com.algorithmia.algo.AlgoResponse;
import com.algorithmia.algo.Algorithm;
import com.algorithmia.data.DataDirectory;
import com.algorithmia.data.DataFile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renlara.photoeditor.LoadBitmap;
import com.renlara.photoeditor.R;
import com.renlara.photoeditor.pip.AdScreen;
import com.renlara.photoeditor.pip.FinalScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.FilterHelper;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.InstaFilter;

public class ImagePickerActivity extends AppCompatActivity {
    public static final String TAG = ImagePickerActivity.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the camera result from the gallery result.
     */
    final int CAMERA_PICK = 5, GALLERY_PICK = 7;
    InterstitialAd mInterstitialAd;
    AdScreen adScreen;
    InstaFilter mInstaFilter;
    GPUImage mGPUImage;
    Bitmap tempBitmap, imageBitmap;
    Bundle extras;
    /**
     * Static, so the one value is shared by every instance of this activity; pickfromCamera or the
     * gallery result sets it, and the remote path uploads from it.
     */
    static Uri imageUri;
    /**
     * Kept between uploads: uploadImage sends this array again when it is given a null Uri.
     */
    private byte[] imageByte;
    private AdView mAdView,dialogAdview,processAd;
    Dialog exitDialog, processDialog;
    AlgorithmiaClient client;
    Algorithm algo;
    TextView processText;
    AlgoResponse result;

    String[] filter_name;

    /**
     * position is the grid index of the last tapped thumbnail, set in selectImage and read once
     * the photo comes back.
     */
    int screenHeight, screenWidth, position = 0;
    /**
     * uploadImage fills imagePath and savePath and onActivityResult fills filterName; the
     * background task reads all three.
     */
    String imagePath = null, savePath = null, filterName = null;
    /**
     * Rebuilt in doInBackground from the current fields before it is sent.
     */
    String input = "{  \"images\": [" + imagePath + "  ],  \"savePaths\": [" + savePath + "  ],  \"filterName\": \"" + filterName + "\"}";
    boolean exit = false;
    float screenDensity = 1.f;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws when
        // the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        // Both transitions slide over 400 ms, and the transition API they use only exists from
        // Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setDuration(400);
            getWindow().setExitTransition(slide);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setDuration(400);
            getWindow().setEnterTransition(slide);
        }
        setContentView(R.layout.activity_image_picker);
        mGPUImage = new GPUImage(this);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The pixel sizes cap how large a photo is decoded for the local filters, and the density
        // converts the dialog's 400 dp height to pixels.
        screenDensity = getResources().getDisplayMetrics().density;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        ThumbAdapter mAdapter = new ThumbAdapter(this);
        // Three vertical columns; ThumbAdapter makes each thumbnail one third of the screen width
        // to match.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        filter_name = getResources().getStringArray(R.array.filter_name);
        // The client key comes from resources, and algo is fixed to the DeepFilter algorithm used
        // for grid positions 26 and above.
        client = Algorithmia.client(getString(R.string.algo_id));
        algo = client.algo("deeplearning/DeepFilter/0.6.0");

        AdSize adSize = new AdSize(300, 250);

        dialogAdview = new AdView(this);
        dialogAdview.setAdUnitId(getResources().getString(R.string.banner_id));
        dialogAdview.setAdSize(adSize);
        AdRequest requestDialog = new AdRequest.Builder().build();
        dialogAdview.loadAd(requestDialog);

        processAd = new AdView(this);
        processAd.setAdUnitId(getResources().getString(R.string.banner_id));
        processAd.setAdSize(adSize);
        AdRequest requestProcess = new AdRequest.Builder().build();
        processAd.loadAd(requestProcess);



        // Must run before any result arrives, because every filter path shows processDialog and
        // writes processText.
        initProcessDialog();
        adScreen = new AdScreen(this);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.fullscreen_id));
        // Shows the interstitial as soon as a load finishes, so each requestNewInterstitial call
        // made from selectImage ends with an ad once it loads.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
        });
        Log.d(TAG, "Length of Array " + filter_name.length);

    }

    @Override
    protected void onPause() {
        // The banner's pause, resume and destroy follow the activity lifecycle.
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        mAdView.resume();
        super.onResume();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Positions 0-8 use GPUImage filters, 9-25 Insta filters, 26 and above the remote DeepFilter styles
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery screen does nothing, and the grid stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PICK:
                    // For example, position 4 applies getGPUImageFilter(4), position 12 goes to
                    // setFilter(3), and position 30 uses filter_name[4] remotely.
                    if (position < 9) {
                        // The camera wrote its photo to the imageUri passed as EXTRA_OUTPUT in
                        // pickfromCamera, so data is not read in this case.
                        imageBitmap = LoadBitmap.decodeSampledBitmapFromUri(imageUri, screenWidth, screenHeight, this);
                        if (imageBitmap == null) {
                            Toast.makeText(this, "Please Try Again No Image Found", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        tempBitmap = imageBitmap;
                        processDialog.show();
                        // The dialog fills the width and is 400 dp tall, for example 800 px at
                        // density 2.
                        processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (400 * screenDensity));
                        processText.setText("Processing Image");
                        GPUImageFilter gpuImageFilter = getGPUImageFilter(position);
                        mGPUImage.setFilter(gpuImageFilter);
                        mGPUImage.setImage(tempBitmap);
                        FinalScreen.finalBitmap = mGPUImage.getBitmapWithFilterApplied();
                        processDialog.dismiss();
                        startActivity(new Intent(this, FinalScreen.class));
                    } else if (position > 25) {
                        // The remote style needs the network; decoding and upload happen later on
                        // WorkingAsyncTask's thread, not here.
                        if (adScreen.isNetworkConnected()) {
                            processDialog.show();
                            // Positions 26 and above map from 0 into filter_name, so position 26
                            // is filter_name[0].
                            filterName = filter_name[position - 26];
                            processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (400 * screenDensity));
                            new WorkingAsyncTask().execute();
                        } else {
                            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        // No null check here; setFilter checks imageBitmap itself and closes the
                        // dialog if decoding failed.
                        imageBitmap = LoadBitmap.decodeSampledBitmapFromUri(imageUri, screenWidth, screenHeight, this);
                        processDialog.show();
                        processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (400 * screenDensity));
                        processText.setText("Processing Image");
                        setFilter(position - 9);
                    }
                    break;

                case GALLERY_PICK:
                    // A gallery pick returns its Uri in the result intent; it replaces the static
                    // imageUri so the remote path uploads this photo.
                    imageUri = data.getData();
                    if (position < 9) {
                        imageBitmap = LoadBitmap.decodeSampledBitmapFromUri(imageUri, screenWidth, screenHeight, this);
                        if (imageBitmap == null) {
                            Toast.makeText(this, "Please Try Again No Image Found", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        tempBitmap = imageBitmap;
                        processDialog.show();
                        processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (400 * screenDensity));
                        processText.setText("Processing Image");
                        GPUImageFilter gpuImageFilter = getGPUImageFilter(position);
                        mGPUImage.setFilter(gpuImageFilter);
                        mGPUImage.setImage(tempBitmap);
                        FinalScreen.finalBitmap = mGPUImage.getBitmapWithFilterApplied();
                        processDialog.dismiss();
                        // The filtered output has already been read into FinalScreen.finalBitmap,
                        // so the source bitmaps are released before leaving.
                        if (imageBitmap != null) {
                            imageBitmap.recycle();
                            imageBitmap = null;
                        }
                        if (tempBitmap != null) {
                            tempBitmap.recycle();
                            tempBitmap = null;
                        }
                        startActivity(new Intent(this, FinalScreen.class));
                    } else if (position > 25) {
                        if (adScreen.isNetworkConnected()) {
                            processDialog.show();
                            filterName = filter_name[position - 26];
                            processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (400 * screenDensity));
                            new WorkingAsyncTask().execute();
                        } else {
                            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        imageBitmap = LoadBitmap.decodeSampledBitmapFromUri(imageUri, screenWidth, screenHeight, this);
                        processDialog.show();
                        processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (400 * screenDensity));
                        processText.setText("Processing Image");
                        setFilter(position - 9);
                    }

                    break;
            }
        }
    }

    /**
     * Records the grid position first, since onActivityResult reads it later to choose the filter,
     * and starts loading an interstitial.
     */
    public void selectImage(int position) {
        this.position = position;
        requestNewInterstitial();
        final CharSequence[] items = {"Take Photo", "Choose from Library"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Pick Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The tapped row is identified by comparing its label against the same strings
                // used to build the list.
                if (items[item].equals("Take Photo")) {
                    pickfromCamera();
                } else if (items[item].equals("Choose from Library")) {
                    // ACTION_PICK on external images returns the chosen image's Uri to
                    // onActivityResult under GALLERY_PICK.
                    Intent galleryPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryPick, GALLERY_PICK);
                }
            }
        });
        builder.show();
    }

    /**
     * Creates a unique file name, then deletes the empty file so the camera app can write to that
     * path. If creation throws, the camera is not started.
     */
    public void pickfromCamera() {
        Intent cameraPick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = createTemporaryFile("picture", ".jpg");
            photoFile.delete();
        } catch (Exception e) {
            Toast.makeText(this, "Please check SD card! Image shot is impossible!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (photoFile != null)
            imageUri = Uri.fromFile(photoFile);
        // The camera app writes the captured photo to this file Uri instead of returning it in the
        // result intent.
        cameraPick.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraPick, CAMERA_PICK);
    }

    /**
     * Creates a file in a hidden .temp folder under external storage, making the folder first if
     * it is missing; createTempFile adds a unique part between the prefix and the extension.
     */
    private File createTemporaryFile(String part, String ext) throws Exception {

        File tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/.temp/");
        if (!tempDir.exists()) tempDir.mkdirs();
        return File.createTempFile(part, ext, tempDir);
    }


    private byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Highest JPEG quality, so the only size reduction is the 480x480 sampled decode in
        // uploadImage.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); // convert Bitmap to ByteArrayOutputStream
        return stream.toByteArray();
    }

    /**
     * Decodes at about 480x480 to keep the upload small. If imageUri is null, the previous
     * imageByte is sent again. If the photo cannot be decoded or uploaded, imagePath is left null.
     */
    public void uploadImage(Uri imageUri) {
        // Reset first so the background task can tell from a null imagePath that this call failed.
        imagePath = null;
        if (imageUri != null) {
            imageBitmap = LoadBitmap.decodeSampledBitmapFromUri(imageUri, 480, 480, this);
            if (imageBitmap == null) {
                return;
            }
            imageByte = bitmapToByteArray(imageBitmap);
        }
        // Uploads go to sourceDir and the algorithm is told to write into saveDir; both are fixed
        // data URIs.
        DataDirectory sourceDir = client.dir("data://example_user/paint_lab");
        DataDirectory saveDir = client.dir("data://.algo/deeplearning/DeepFilter/temp");
        // The current time in milliseconds becomes the file name, for example 123456789.jpg.
        String imageTime = "" + System.currentTimeMillis();
        try {
            // put uploads the bytes and blocks, so this method must run off the main thread, as
            // WorkingAsyncTask does.
            sourceDir.file(imageTime + ".jpg").put(imageByte);
        } catch (APIException e) {
            e.printStackTrace();
            return;
        }

        String saveTime = "" + System.currentTimeMillis();
        DataFile data = sourceDir.file(imageTime + ".jpg");
        // This local savePath hides the field of the same name, so the field is set through
        // this.savePath.
        DataFile savePath = saveDir.file(saveTime + ".jpg");
        // The string forms of these two files are what the JSON input passes as images and
        // savePaths.
        imagePath = data.toString();
        this.savePath = savePath.toString();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void initProcessDialog() {
        processDialog = new Dialog(this);
        // Only touches outside the dialog are blocked; the back key can still cancel it.
        processDialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(this, R.layout.progresslayout, null);
        processDialog.setContentView(view);
        // processText is the label that each processing step rewrites.
        processText = view.findViewById(R.id.processText);
    }


    /**
     * BitmapFactory returns null when the stream cannot be decoded, and the caller treats that
     * null as a failure.
     */
    public static Bitmap getBitmapFromStream(InputStream in) {

        return BitmapFactory.decodeStream(in);
    }

    /**
     * filterIndex is the grid position minus 9, giving 0-16 for FilterHelper. If no bitmap was
     * decoded, it closes the progress dialog, tells the user and returns before any filtering or
     * navigation.
     */
    public void setFilter(int filterIndex) {
        if (imageBitmap == null) {
            processDialog.dismiss();
            Toast.makeText(this, "Please Try Again No Image Found", Toast.LENGTH_SHORT).show();
            return;
        }
        tempBitmap = imageBitmap;

        // FilterHelper supplies the InstaFilter for this index, and GPUImage renders with it like
        // any other filter.
        mInstaFilter = FilterHelper.getFilter(this, filterIndex);
        mGPUImage.setFilter(mInstaFilter);

        mGPUImage.setImage(tempBitmap);
        FinalScreen.finalBitmap = mGPUImage.getBitmapWithFilterApplied();
        processDialog.dismiss();
        if (imageBitmap != null) {
            imageBitmap.recycle();
            imageBitmap = null;
        }
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }

        startActivity(new Intent(this, FinalScreen.class));
    }

    /**
     * Returns null for any position outside 0-8; onActivityResult only calls it when position is
     * below 9.
     */
    public GPUImageFilter getGPUImageFilter(int position) {
        GPUImageFilter filter = null;
        switch (position) {
            case 0:
                filter = new GPUImageSketchFilter();
                break;
            case 1:
                filter = new GPUImageHueFilter();
                break;
            case 2:
                filter = new GPUImageToonFilter();
                break;
            case 3:
                filter = new GPUImageCrosshatchFilter();
                break;
            case 4:
                filter = new GPUImageSmoothToonFilter();
                break;
            case 5:
                filter = new GPUImageSobelEdgeDetection();
                break;
            case 6:
                filter = new GPUImageHalftoneFilter();
                break;
            case 7:
                filter = new GPUImageCGAColorspaceFilter();
                break;
            case 8:
                filter = new GPUImageColorInvertFilter();
                break;
        }
        Log.d("TAG", "Position " + position);

        return filter;
    }


    /**
     * Runs the remote style off the main thread: upload, then algorithm call, then download. Each
     * step returns early on failure and leaves FinalScreen.finalBitmap null, which onPostExecute
     * reports.
     */
    class WorkingAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared first, so a run that stops on a failure below leaves it null.
            FinalScreen.finalBitmap = null;
            // doInBackground is not on the main thread, so every change to processText is posted
            // with runOnUiThread.
            ImagePickerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processText.setText("Uploading Image");
                }
            });
            // Uploads the photo named by the static imageUri, either the camera file or the
            // gallery Uri.
            uploadImage(imageUri);
            if (imagePath == null) {
                return null;
            }
            ImagePickerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processText.setText("Processing Image");
                }
            });


            try {
                // For imagePath P, savePath S and filterName F this builds {"images": ["P"],
                // "savePaths": ["S"], "filterName": "F"}.
                input = "{  \"images\": [\"" + imagePath + "\"  ],  \"savePaths\": [\"" + savePath + "\"  ],  \"filterName\": \"" + filterName + "\"}";
                Log.d(TAG, "json value" + input);
                // A failure stops the run before the download.
                result = algo.pipeJson(input);
            } catch (APIException e) {
                Log.d(TAG, "" + e.getMessage());
                return null;
            }
            // A response that reports failure also stops the run before any download.
            if (result.isFailure()) {
                return null;
            }
            ImagePickerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processText.setText("Downloading Image");
                }
            });
            InputStream stream = null;
            try {
                // Reads back the file the algorithm wrote at the savePath given in the input.
                stream = client.file(savePath).getInputStream();
            } catch (IOException e) {
                Log.d(TAG, "Expection " + e.getMessage());
                return null;
            }
            // A stream that does not decode gives null here, so the failure toast appears instead
            // of FinalScreen.
            Bitmap bitmap = getBitmapFromStream(stream);
            try {
                stream.close();
            } catch (IOException e) {
                Log.d(TAG, "Expection " + e.getMessage());
            }
            // Set last, so a non-null value means every earlier step succeeded.
            FinalScreen.finalBitmap = bitmap;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground; the dialog is closed whether the run
            // succeeded or failed.
            processDialog.dismiss();
            if (FinalScreen.finalBitmap == null) {
                Toast.makeText(ImagePickerActivity.this, "Please Try Again No Image Found", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(ImagePickerActivity.this, FinalScreen.class);
            startActivity(intent);
        }
    }


}
