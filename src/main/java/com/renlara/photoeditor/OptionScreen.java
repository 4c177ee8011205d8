/*
 * Home screen of the photo editor, which sends taps on its tiles to the editing features, to store
 * listings, or into a pick-a-photo flow. Tile taps are held back by an interstitial-ad gate: until
 * an interstitial has either loaded or failed to load, a tap only starts loading one and shows a
 * waiting layout. The add-text path shows a camera or gallery chooser and records the action in
 * sel_action. The returned image is decoded at screen size into the static orgBitmap, and
 * selectActivity then opens the text screen. At the same time LoadAppData runs with this activity
 * as its callback, and onAppDataLoaded fills the two promotion tiles from the first two entries of
 * the list. Back presses go through an exit dialog that carries a banner ad, and the activity only
 * finishes once that dialog's yes button sets exit.
 */
package com.renlara.photoeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.renlara.photoeditor.insta.EditorActivity;
import com.renlara.photoeditor.paintlab.ImagePickerActivity;
import com.renlara.photoeditor.pip.CameraActivity;
import com.renlara.photoeditor.pip.FinalScreen;
import com.renlara.photoeditor.selfie.AppsData;
import com.renlara.photoeditor.selfie.LoadAppData;
import com.renlara.photoeditor.selfie.LoadAppDataCallback;
import com.renlara.photoeditor.selfie.MainActivity;

import java.io.File;
import java.util.ArrayList;

public class OptionScreen extends AppCompatActivity implements LoadAppDataCallback {
    /**
     * Action codes stored in sel_action to remember which tile asked for a photo; selectActivity
     * acts only on addtext_action.
     */
    final int addtext_action=1,instasquare_action=2,filters_action=3,aviory_action=4;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    final int CAMERA_PICK=5, GALLERY_PICK=7,ACTION_FILTER=101;
    private static final int EDITOR = 21;
    /**
     * Set to true only by the exit dialog's yes button; while it is false, onBackPressed shows the
     * dialog instead of leaving.
     */
    boolean exit =false;
    LinearLayout  addText, rateIt,selfie,instaSquare,pip_camera,paint_lab;
    /**
     * Holds the camera output file's Uri from pickfromCamera until the CAMERA_PICK result arrives;
     * after GALLERY_PICK it holds the chosen image's Uri.
     */
    static Uri imageUri;
    /**
     * Latest decoded photo; it is public static, so other classes can reach it without an Intent
     * extra.
     */
    public static Bitmap orgBitmap;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    /**
     * screenWidth and screenheight are the pixel bounds used as the decode target for picked
     * images.
     */
    int sel_action,screenWidth,screenheight;
    RelativeLayout adLayout;
    InterstitialAd mInterstitialAd;
    AdView adView,dialogAdview;
    private Dialog exitDialog;
    private float screenDensity;
    Bundle extras;
    /**
     * Gate checked on every tile tap: false until the interstitial has either been shown or failed
     * to load, after which taps run normally.
     */
    boolean isAdloaded =false;
    ImageView app_1,app_2,game;
    TextView text_1,text_2;
    LinearLayout appLayout;
    ArrayList<AppsData> appsDataArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the framework throws if a feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_optionscreen);
        // Runs early so exitDialog exists before any back press, and starts loading the dialog's
        // banner at once.
        initDialog();
        adView=findViewById(R.id.adView);
        AdRequest adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        sharedPreferences=getSharedPreferences(getPackageName(),MODE_PRIVATE);
        editor=sharedPreferences.edit();
        addText =findViewById(R.id.addtext_btn);
        addText.setOnClickListener(clickListener);
        rateIt =findViewById(R.id.rate_it);
        rateIt.setOnClickListener(clickListener);
        selfie =findViewById(R.id.selfie_btn);
        selfie.setOnClickListener(clickListener);
        instaSquare =findViewById(R.id.insta_btn);
        instaSquare.setOnClickListener(clickListener);
        pip_camera =findViewById(R.id.pip_btn);
        pip_camera.setOnClickListener(clickListener);
        paint_lab=findViewById(R.id.paint_btn);
        paint_lab.setOnClickListener(clickListener);
        screenWidth=getWindowManager().getDefaultDisplay().getWidth();
        screenheight=getWindowManager().getDefaultDisplay().getHeight();
        mInterstitialAd=new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        // This listener only fires after requestNewInterstitial calls loadAd from a tap, so
        // adLayout, found further down, is already set when it runs.
        AdListener fullScreenListener=new AdListener()
        {
            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onAdLoaded() {
                adLayout.setVisibility(View.GONE);
                if(mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                    isAdloaded=true;
                }

            }

            /**
             * Called when an ad request failed.
             */
            @Override
            public void onAdFailedToLoad(int i) {
               // A failed load still opens the gate, so a missing ad never locks the tiles.
               adLayout.setVisibility(View.GONE);
               isAdloaded=true;
            }
        };
        mInterstitialAd.setAdListener(fullScreenListener);
        screenDensity=getResources().getDisplayMetrics().density;
        adLayout =findViewById(R.id.wait_layout);
        checkPermission();
        new LoadAppData(this,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        app_1=findViewById(R.id.app_1);
        app_2=findViewById(R.id.app_2);
        text_1=findViewById(R.id.text_1);
        text_2=findViewById(R.id.text_2);
        app_1.setOnClickListener(clickListener);
        app_2.setOnClickListener(clickListener);
        game=findViewById(R.id.game);
        game.setOnClickListener(clickListener);
        appLayout=findViewById(R.id.app_layout);

    }

    @Override
    public void onAppDataLoaded(ArrayList<AppsData>appsDataArrayList) {
        // The list must hold at least two entries: indices 0 and 1 fill app_1 and app_2 here, and
        // the click handler uses the same indices.
        this.appsDataArrayList=appsDataArrayList;
        Glide.with(this).load(appsDataArrayList.get(0).getThumbUrl()).into(app_1);
        Glide.with(this).load(appsDataArrayList.get(1).getThumbUrl()).into(app_2);
        text_1.setText(""+appsDataArrayList.get(0).getName());
        text_2.setText(""+appsDataArrayList.get(1).getName());
        // Each view gets its own Animation instance loaded from the same resource rather than
        // sharing one.
        Animation fadeInEffect = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        app_1.startAnimation(fadeInEffect);
        Animation fadeInEffect2 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        app_2.startAnimation(fadeInEffect2);
        Animation gameFadeInEffect= AnimationUtils.loadAnimation(this, R.anim.fade_in);
        game.startAnimation(gameFadeInEffect);
        // The tile row is revealed only after both thumbnails and names have been set.
        appLayout.setVisibility(View.VISIBLE);
    }

    //CHECKING PERMISSION
    int codeRequest=3;
    /**
     * Set to true by checkPermission when both permissions are already held, or by
     * onRequestPermissionsResult.
     */
    boolean havePermission=false;
    private void checkPermission(){
        int checksd= ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int checkCamera =ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted; with one denied it is -1, with both denied -2.
        if(checksd+checkCamera!= PackageManager.PERMISSION_GRANTED)
        {
            // If the user has declined either permission before, a snackbar explains the request
            // and asks again from its ENABLE action; otherwise the request is made directly.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)||ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA))
            {
                Snackbar.make(findViewById(android.R.id.content),"Please Grant Permissions to upload profile photo",Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Activity.requestPermissions exists from API 23; below that,
                                // permissions are granted at install and nothing is requested.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                                {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            ,Manifest.permission.CAMERA}
                                            ,codeRequest);
                                }

                            }
                        }).show();
            }
            else{
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ,Manifest.permission.CAMERA}
                            ,codeRequest);
                }
            }

        }else {
            havePermission=true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted, hence the length guard; only the
        // first entry, storage, decides havePermission.
        if(requestCode==codeRequest&&grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
            havePermission=true;
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("RestrictedApi")
        public void onClick(View clickedView) {
            // Before the gate opens, a tap only requests an interstitial; the tap is not replayed
            // afterwards, so the user has to tap again.
            if(isAdloaded) {
                switch (clickedView.getId()) {
                    case R.id.rate_it:
                        selectAppPackage(getPackageName());
                        break;
                    case R.id.app_1:
                        // appsDataArrayList is assigned in onAppDataLoaded; these cases open the
                        // store entry for the same indices that filled the tiles.
                        selectAppPackage(appsDataArrayList.get(0).getPackageName());
                        break;
                    case R.id.app_2:
                        selectAppPackage(appsDataArrayList.get(1).getPackageName());
                        break;
                    case R.id.addtext_btn:
                        // selectImage only shows the chooser and returns, so sel_action is still
                        // set before the image result that selectActivity reads.
                        selectImage();
                        sel_action = addtext_action;
                        break;
                    case R.id.selfie_btn:
                        Intent selfieActivity = new Intent(OptionScreen.this, MainActivity.class);
                        startActivity(selfieActivity);
                        break;
                    case R.id.pip_btn:
                        Intent pipActivity =new Intent(OptionScreen.this, CameraActivity.class);
                        startActivity(pipActivity);
                        break;
                    case R.id.insta_btn:
                        Intent instaAct = new Intent(OptionScreen.this, EditorActivity.class);
                        // makeSceneTransitionAnimation exists from API 21; older devices start the
                        // activity without it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(instaAct, ActivityOptions.makeSceneTransitionAnimation(OptionScreen.this).toBundle());
                        } else
                            startActivity(instaAct);
                        sel_action = instasquare_action;
                        break;
                    case R.id.paint_btn:
                        Intent paintLabAct =new Intent(OptionScreen.this, ImagePickerActivity.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(paintLabAct, ActivityOptions.makeSceneTransitionAnimation(OptionScreen.this).toBundle());
                        } else
                            startActivity(paintLabAct);
                        break;
                }
        }else
            {
                requestNewInterstitial();
            }
        }
    };
    /**
     * Shows a two-item chooser: Take Photo goes to pickfromCamera, and Choose from Library opens
     * the system gallery picker, whose result returns under GALLERY_PICK.
     */
    private void selectImage() {
        final CharSequence[] items={"Take Photo", "Choose from Library"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
        builder.setTitle("Pick Photo");
        builder.setItems(items,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Items are matched by their label text, so each branch must use the same strings
                // as items.
                if (items[item].equals("Take Photo")) {
                    pickfromCamera();
                } else if (items[item].equals("Choose from Library")) {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent,GALLERY_PICK);
                }
            }
        });
        builder.show();
    }

    public void pickfromCamera()
    {
        // The camera app writes the photo to EXTRA_OUTPUT, and onActivityResult decodes it from
        // imageUri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        try
        {
            // The temporary file only reserves a unique path; deleting it leaves that path free
            // for the camera app to write the photo. Any failure, such as unwritable external
            // storage, shows a toast and returns before an intent is sent.
            file = createTemporaryFile("picture", ".jpg");
            file.delete();
        }
        catch (Exception e) {
            Toast.makeText(this, "Please check SD card! Image shot is impossible!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(file != null)
            imageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent,CAMERA_PICK);
    }

    /**
     * Files go in a hidden ".temp" folder at the external storage root, created with any parents
     * if missing. File.createTempFile adds a generated part between prefix and suffix, for example
     * "picture", then digits, then ".jpg". It throws when the folder can't be written, and
     * pickfromCamera catches that.
     */
    private File createTemporaryFile(String part, String ext) throws Exception {
        String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/";
        File tempDir= new File(cacheDirPath);
        if(!tempDir.exists())
            tempDir.mkdirs();
        return File.createTempFile(part, ext, tempDir);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and leave orgBitmap and imageUri as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode)
            {
                case CAMERA_PICK:
                    if(imageUri!=null)
                    {
                        // The photo is decoded with the screen size as the target instead of at
                        // full resolution.
                        orgBitmap = LoadBitmap.decodeSampledBitmapFromUri(imageUri,screenWidth,screenheight,this);
                    }
                    // If decoding returns null, no screen is opened.
                    if(orgBitmap!=null) {
                        selectActivity();
                    }
                    break;

                case ACTION_FILTER:
                    // The filter result carries a "path" string and an "isGallery" flag; both go
                    // into FinalScreen's static fields before FinalScreen starts, so they are
                    // already set when it opens.
                    FinalScreen.finalBitmap=LoadBitmap.decodeSampledBitmapFromUri(Uri.parse(data.getStringExtra("path")),screenWidth,screenheight,this);
                    FinalScreen.isGallery=data.getBooleanExtra("isGallery",false);
                    Intent finalAct= new Intent(this,FinalScreen.class);
                    startActivity(finalAct);
                    break;
                case GALLERY_PICK:
                    // getData returns the Uri of the image picked in the gallery.
                    imageUri = data.getData();
                    if(imageUri!=null)
                    {
                        orgBitmap = LoadBitmap.decodeSampledBitmapFromUri(imageUri,screenWidth,screenheight,this);
                    }
                    if(orgBitmap!=null){
                        selectActivity();
                    }
                    break;
            }
        }

    }

    /**
     * Opens the screen matching sel_action; only addtext_action leads anywhere, to TextActivity.
     */
    public void selectActivity()
    {
        Intent openAct;
        switch (sel_action)
        {
            case addtext_action:
                openAct = new Intent(this, TextActivity.class);
                startActivity(openAct);
                break;


        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both banner views are destroyed with the activity. dialogAdview always exists here
        // because initDialog runs in onCreate.
        adView.destroy();
        dialogAdview.destroy();
        super.onDestroy();
    }
    /**
     * Shows the waiting layout and starts an interstitial load; the listener set in onCreate hides
     * the layout again on success or failure.
     */
    private void requestNewInterstitial() {
        adLayout.setVisibility(View.VISIBLE);//setting progress bar
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void initDialog()
    {
        exitDialog=new Dialog(this);
        // A transparent window background lets only the dialog layout's own shapes show.
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView= View.inflate(this,R.layout.dialoglayout, null);
        exitDialog.setContentView(dialogView);
        // A fixed 300 by 250 banner is created in code and added to the dialog's adLayout
        // container.
        AdSize adSize = new AdSize(300, 250);
        dialogAdview=new AdView(this);
        dialogAdview.setAdUnitId(this.getResources().getString(R.string.banner_id));
        dialogAdview.setAdSize(adSize);
        ((RelativeLayout)dialogView.findViewById(R.id.adLayout)).addView(dialogAdview);
        AdRequest adRequest=new AdRequest.Builder().build();
        dialogAdview.loadAd(adRequest);
        dialogAdview.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                Log.d("Tag", "adLoaded");
                super.onAdLoaded();
            }
        });
        dialogView.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // exit is set before onBackPressed is called, so the call reaches
                // super.onBackPressed and leaves instead of reopening the dialog.
                exit =true;
                exitDialog.dismiss();
                onBackPressed();
            }
        });
        dialogView.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                exit=false;
                exitDialog.dismiss();
            }
        });
    }
    public void selectAppPackage(String appPackageName)
    {
        // The market scheme opens the store app. If no app handles it, startActivity throws
        // ActivityNotFoundException and the web listing for the same package is opened instead.
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen off the back stack once the user leaves it;
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in a new task each time.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try
        {
            startActivity(intent);
            return;
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
    @Override
    public void onBackPressed()
    {
        // The first back press only shows the exit dialog; leaving requires its yes button.
        if (!exit) {
            exitDialog.show();
            return;
        }
        else
        super.onBackPressed();
    }
}
