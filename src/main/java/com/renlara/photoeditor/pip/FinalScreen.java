/*
 * Shows the finished picture handed over through the static finalBitmap field. It copies that
 * picture into its own ARGB bitmap, saves it as a PNG in an app-named folder on external storage,
 * and shares it with send intents. Each share button sets action first, then calls saveBitmap if
 * nothing is saved yet, then share; share uses the file and isSave flag that saveBitmap left
 * behind. A banner ad loads on start, an interstitial is requested at creation, and a rewarded
 * video loads on demand, with waitLayout covering the screen while an ad loads.
 */
package com.renlara.photoeditor.pip;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.renlara.photoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FinalScreen extends AppCompatActivity {

    ImageView download;
    /**
     * Filled by the previous screen before this activity starts and read once in onCreate; when it
     * is null there is nothing to show or save, and only a toast appears.
     */
    public static Bitmap finalBitmap;
    public static boolean isGallery;
    Canvas finalCanvas;
    /**
     * Same width and height as finalBitmap and drawn through finalCanvas; this is the bitmap that
     * saveBitmap writes, so the saved PNG has the source's pixel size.
     */
    Bitmap finalTransBitmap;
    ImageView imageView = null;
    Bundle extras;
    Bitmap logo;
    int width, height;
    float screenDensity;
    String localPath;
    File file;
    /**
     * Share target code read by share and setPackage: 0, 1 and 2 each select one fixed package, 3
     * opens the chooser, and -1 means no share button has been pressed yet.
     */
    int action = -1;
    LinearLayout video_layout;

    private InterstitialAd mInterstitialAd;
    RewardedVideoAd mRewardedVideoAd;
    ImageView selfie, text, photoEditor;
    EditText editText;
    RelativeLayout editLayout;
    AdScreen adScreen;
    /**
     * Becomes true when saveBitmap has written the file. Later share or download presses then reuse
     * the same file instead of writing another PNG.
     */
    boolean isSave = false;
    LinearLayout appAdLayout;
    /**
     * Makes the rating check in onBackPressed happen only on the first back press after a save.
     */
    boolean isFirst = false;
    RelativeLayout waitLayout;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_final_screen);
        screenDensity = FinalScreen.this.getResources().getDisplayMetrics().density;
        isFirst = false;

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The rewarded video is shown as soon as it finishes loading, which also hides the wait
        // overlay; if loading fails, an interstitial is requested in its place.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (mRewardedVideoAd.isLoaded()) {
                    waitLayout.setVisibility(View.GONE);
                    mRewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                requestNewInterstitial();
            }
        });


        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Ends with a slash so saveBitmap can append the file name directly, giving "<external
        // storage>/<app name>/<millis>.png".
        localPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/" + this.getResources().getString(R.string.app_name) + "/";
        imageView = findViewById(R.id.finalImage);
        width = this.getResources().getDisplayMetrics().widthPixels;
        height = this.getResources().getDisplayMetrics().heightPixels;

        findViewById(R.id.facebook).setOnClickListener(clickListener);
        findViewById(R.id.insta).setOnClickListener(clickListener);
        findViewById(R.id.whatsapp).setOnClickListener(clickListener);
        findViewById(R.id.more).setOnClickListener(clickListener);
        findViewById(R.id.download).setOnClickListener(clickListener);
        findViewById(R.id.result_back).setOnClickListener(clickListener);
        video_layout = findViewById(R.id.video_layout);
        video_layout.setOnClickListener(clickListener);
        waitLayout = findViewById(R.id.wait_layout);

        // The folder is created up front so that the FileOutputStream in saveBitmap has a parent
        // directory to write into.
        File folder = new File(localPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }


        adScreen = new AdScreen(this);

        appAdLayout = findViewById(R.id.appAdLayout);

        selfie = findViewById(R.id.selfie);
        selfie.setOnClickListener(clickListener);

        photoEditor = findViewById(R.id.photoeditor);
        photoEditor.setOnClickListener(clickListener);

        // The rewarded-video option stays at its layout default unless AdScreen reports a network
        // connection, and then it is made visible.
        if (adScreen.isNetworkConnected()) {
            video_layout.setVisibility(View.VISIBLE);
        }


        // When no picture was handed over, finalCanvas and finalTransBitmap stay null; saveBitmap
        // checks for that, but removeLogo and addLogo assume a canvas exists.
        if (finalBitmap != null) {
            finalTransBitmap = Bitmap.createBitmap(finalBitmap.getWidth(), finalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            finalCanvas = new Canvas(finalTransBitmap);
            addLogo();
        } else {
            Toast.makeText(this, "Please Try Again No Image Found", Toast.LENGTH_LONG).show();
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        // waitLayout must already be assigned, which happens earlier in this method, because
        // requestNewInterstitial makes it visible straight away.
        requestNewInterstitial();

        // Loading either outcome hides the overlay that requestNewInterstitial showed; a loaded
        // interstitial is shown at once.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                waitLayout.setVisibility(View.GONE);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                waitLayout.setVisibility(View.GONE);
            }
        };

        mInterstitialAd.setAdListener(adListener);
    }

    private void requestNewInterstitial() {
        waitLayout.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.video_id),
                new AdRequest.Builder().build());
    }

    /**
     * Each share case sets action before calling share, because share and setPackage pick their
     * target from it. Saving happens only once, so repeated presses reuse the same file.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.photoeditor:
                    adScreen.openPlayStore(5);
                    break;

                case R.id.selfie:
                    adScreen.openPlayStore(1);
                    break;

                case R.id.facebook:
                    action = 1;
                    if (!isSave) {
                        saveBitmap();
                    }
                    share();
                    break;

                case R.id.insta:
                    action = 2;
                    if (!isSave) {
                        saveBitmap();
                    }
                    share();
                    break;

                case R.id.whatsapp:
                    action = 0;
                    if (!isSave) {
                        saveBitmap();
                    }
                    share();
                    break;

                case R.id.more:
                    action = 3;
                    if (!isSave) {
                        saveBitmap();
                    }
                    share();
                    break;

                // Only saves; after the first save, a press does nothing because isSave is already
                // true.
                case R.id.download:
                    if (!isSave) {
                        saveBitmap();
                    }
                    break;
                case R.id.video_layout:
                    // The overlay stays up until the rewarded listener hides it on load, or until
                    // the interstitial fallback finishes after a failed load.
                    loadRewardedVideoAd();
                    waitLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.result_back:
                    onBackPressed();
                    break;
            }


        }
    };

    /**
     * Names the file after the current time in milliseconds, writes it as lossless PNG, and only
     * then sets isSave. On an IOException, isSave stays false, so share returns without doing
     * anything.
     */
    public void saveBitmap() {
        if (finalTransBitmap == null) {
            Toast.makeText(this, "Please Try Again No Image Found", Toast.LENGTH_LONG).show();
            return;
        }
        String filename = System.currentTimeMillis() + ".png";
        FileOutputStream fos;
        try {
            file = new File(localPath + filename);
            fos = new FileOutputStream(file);
            // Use the compress method on the BitMap object to write image to the OutputStream
            finalTransBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            isSave = true;
            // Asks the media scanner to index the new file so gallery apps can list it.
            Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scan.setData(Uri.fromFile(file));
            sendBroadcast(scan);
            Toast.makeText(this, "Image saved to " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, "Image not saved", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The authority string must match the FileProvider declared for the app, or no URI is
     * produced. Code 3 goes through the chooser. The other codes target one package, and a toast
     * is shown if that app is not installed. Nothing is shared while no picture is saved.
     */
    public void share() {
        if (!isSave) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri photoURI = FileProvider.getUriForFile(FinalScreen.this, "com.renlara.photoeditor.provider", file);
        shareIntent.setType("image/*");
        if (action == 3) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            startActivity(Intent.createChooser(shareIntent, "Share Image "));
        } else {
            // Restricts the intent to one package for codes 0 to 2; if that app is missing,
            // startActivity throws ActivityNotFoundException and the toast below is shown instead.
            setPackage(shareIntent);
            try {
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                startActivity(shareIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "App is not install", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps action 0, 1 and 2 to one package each; any other value leaves the intent open to any
     * app that handles it.
     */
    public void setPackage(Intent shareIntent) {
        switch (action) {
            case 0:
                //whatsapp
                shareIntent.setPackage("com.whatsapp");
                break;

            case 1:
                //facebook
                shareIntent.setPackage("com.facebook.katana");
                break;

            case 2:
                //Instagram
                shareIntent.setPackage("com.instagram.android");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The banner and rewarded video ads are released before the activity itself is torn down.
        adView.destroy();
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Clearing with PorterDuff CLEAR sets every pixel to transparent before finalBitmap is drawn
     * again at the origin, so earlier drawings don't build up, and the view is then pointed at the
     * result.
     */
    public void removeLogo() {
        finalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        finalCanvas.drawBitmap(finalBitmap, 0, 0, null);
        imageView.setImageBitmap(finalTransBitmap);
    }


    /**
     * Trace: the user saves, presses back, and the app is not rated, so the rating dialog shows
     * and the screen stays. isFirst is now true, so the next back press leaves. Without a save,
     * back always leaves at once.
     */
    @Override
    public void onBackPressed() {
        if (isSave) {
            if (!isFirst) {
                if (!adScreen.isAppRated()) {
                    adScreen.rateDialogHandler();
                } else {
                    super.onBackPressed();
                }
                isFirst = true;
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Called once from onCreate to fill finalTransBitmap; clears the canvas, redraws the
     * handed-over picture, and shows it in imageView.
     */
    public void addLogo() {
        finalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        finalCanvas.drawBitmap(finalBitmap, 0, 0, null);
        imageView.setImageBitmap(finalTransBitmap);

    }


}
