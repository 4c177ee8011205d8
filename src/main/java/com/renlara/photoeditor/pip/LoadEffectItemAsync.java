/*
 * Lists the available effects in the background, building one EffectItem per folder. It reads the
 * "frame" or "shapes" asset subfolders first, then every folder under ".pip" in the app's external
 * storage folder. hasSource records whether the folder holds a source.png. Each item is published
 * through onProgressUpdate to the callback on the main thread, tagged with the task's type, and
 * onLoadingFinished follows once both scans are done.
 */
package com.renlara.photoeditor.pip;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.renlara.photoeditor.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LoadEffectItemAsync extends AsyncTask<Void, EffectItem, Void> {


    Context context;
    String type;
    /**
     * When true, frame and device items without a source.png are not published; shape items are
     * published either way.
     */
    boolean isGallery = false;

    LoadEffectThumbCallback loadEffectThumbCallback;

    public LoadEffectItemAsync(Context context, LoadEffectThumbCallback loadEffectThumbCallback,
                               String type,
                               boolean isGallery) {
        this.context = context;
        this.loadEffectThumbCallback = loadEffectThumbCallback;
        this.type = type;
        this.isGallery = isGallery;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The device folder is scanned whatever the type is, and its items are reported under this
        // task's type string.
        loadFromAsset(this.type);
        loadFromDevice();
        return null;
    }

    public void loadFromAsset(String type) {
        EffectItem effectItem;
        try {
            if (type.equals("frame")) {
                String[] directories = context.getAssets().list("frame");
                for (int i = 0; i < directories.length; i++) {
                    effectItem = new EffectItem();
                    effectItem.setParentName("frame/" + directories[i]);
                    // The thumbnail path is relative to the "frame" asset folder ("x/thumb.png"),
                    // while the parent name carries the prefix ("frame/x").
                    effectItem.setThumbPath(directories[i] + "/thumb.png");
                    boolean hasSource = false;
                    hasSource = isFileExists(effectItem.getParentName(), true);
                    effectItem.setHasSource(hasSource);
                    if (this.isGallery) {
                        if (hasSource) {
                            publishProgress(effectItem);
                        }
                    } else {
                        publishProgress(effectItem);
                    }
                    Log.d("TAG", "Do in  " + effectItem.getThumbPath() + "Check ");
                }
            } else {
                String[] directories = context.getAssets().list("shapes");
                for (int i = 0; i < directories.length; i++) {
                    effectItem = new EffectItem();
                    effectItem.setParentName("shapes/" + directories[i]);
                    // A shape uses its own source image as its thumbnail.
                    effectItem.setThumbPath(directories[i] + "/source.png");
                    effectItem.setHasSource(isFileExists(effectItem.getParentName(), true));
                    publishProgress(effectItem);
                    Log.d("TAG", "Do in Path " + effectItem.getThumbPath());
                }
            }


        } catch (IOException e) {
            Log.d("TAG", "Exception " + e.getMessage());
        }

    }


    public void loadFromDevice() {
        EffectItem effectItem;
        // For example "<external storage>/<app name>/.pip", the folder inside the one FinalScreen
        // saves to.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/" + this.context.getResources().getString(R.string.app_name) +
                "/" + ".pip";
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            // null when the folder cannot be listed, e.g. without the storage permission.
            if (files == null)
                return;
            for (File ef : files) {
                effectItem = new EffectItem();
                // Device items carry absolute paths, which LoadEffectDetailAsync later opens
                // through FileInputStream.
                effectItem.setThumbPath(ef.getAbsolutePath() + "/thumb.png");
                effectItem.setParentName(ef.getAbsolutePath());
                effectItem.setFromDevice(true);
                boolean hasSource = false;
                hasSource = isFileExists(effectItem.getParentName(), false);
                effectItem.setHasSource(hasSource);
                if (this.isGallery) {
                    if (hasSource) {
                        publishProgress(effectItem);
                    }
                } else {
                    publishProgress(effectItem);
                }
                Log.d("TAG", "Do in Path Device" + effectItem.getThumbPath());

            }
        }

    }


    @Override
    protected void onProgressUpdate(EffectItem... values) {
        super.onProgressUpdate(values);
        // Every publishProgress call passes a single item, so only values[0] is used.
        loadEffectThumbCallback.onEffectThumbLoaded(values[0], type);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        loadEffectThumbCallback.onLoadingFinished();
    }

    /**
     * Checks for "<parent>/source.png", either through the AssetManager or on the filesystem,
     * depending on isAssets.
     */
    public boolean isFileExists(String filePath, boolean isAssets) {
        if (isAssets)
            return assetExists(context, filePath + "/source.png");
        else
            return new File(filePath + "/source.png").exists();
    }

    // Only checks that the asset can be opened
    public boolean assetExists(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(filePath);
            is.close();
        } catch (IOException e) {
            Log.d("TAG", "Exception ThumbAdapter" + e.getMessage());
            return false;
        }
        return true;
    }


}
