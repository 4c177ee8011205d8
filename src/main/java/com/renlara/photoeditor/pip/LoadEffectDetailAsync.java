/*
 * Loads an effect's details in the background: it sets the source and mask image paths and reads
 * coordinates from the info.json file in the effect's folder. The file comes from the app assets
 * or from device storage, depending on isFromDevice. The filled item goes back to the callback on
 * the main thread.
 */
package com.renlara.photoeditor.pip;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadEffectDetailAsync extends AsyncTask<Void, Void, EffectItem> {

    EffectItem effectItem;
    Context context;
    public LoadEffectThumbCallback loadEffectThumbCallback;

    public LoadEffectDetailAsync(Context context, EffectItem effectItem,
                                 LoadEffectThumbCallback loadEffectThumbCallback) {
        this.loadEffectThumbCallback = loadEffectThumbCallback;
        this.context = context;
        this.effectItem = effectItem;
    }

    @Override
    protected EffectItem doInBackground(Void... voids) {
        // Paths are built from the parent name, so they are asset-relative for bundled items (e.g.
        // "frame/x/source.png") and absolute for device items.
        effectItem.setSourcePath(effectItem.getParentName() + "/source.png");
        effectItem.setMaskPath(effectItem.getParentName() + "/mask.png");

        try {
            JSONObject jsonObject = null;
            if (effectItem.isFromDevice) {
                jsonObject = new JSONObject(loadFromDevice(effectItem.getParentName() + "/info.json"));
            } else {
                jsonObject = new JSONObject(loadJSONFromAsset(effectItem.getParentName() + "/info.json"));
            }

            // The layout of "coordinate" depends on hasSource. With no source it is an array, and
            // each element adds one vertex rectangle; for example, two objects give two
            // EffectVertexInfo entries. With a source it is a single object that sets the item's
            // own bounds.
            if (!effectItem.isHasSource()) {
                JSONArray jsonArray = jsonObject.getJSONArray("coordinate");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        EffectVertexInfo vertexInfo = new EffectVertexInfo();
                        vertexInfo.setLeft(object.getInt("left"));
                        vertexInfo.setTop(object.getInt("top"));
                        vertexInfo.setRight(object.getInt("right"));
                        vertexInfo.setBottom(object.getInt("bottom"));
                        effectItem.addVertexList(vertexInfo);
                    }
                }
            } else {
                JSONObject coordinate = jsonObject.getJSONObject("coordinate");
                effectItem.setLeft(coordinate.getInt("left"));
                effectItem.setRight(coordinate.getInt("right"));
                effectItem.setTop(coordinate.getInt("top"));
                effectItem.setBottom(coordinate.getInt("bottom"));
            }


        } catch (JSONException | NullPointerException e) {
            // The item is still returned, with its paths set and whatever coordinates were read
            // before the error. A missing info.json reaches JSONObject as null.
            Log.d("TAG", " JSON Error" + e.getMessage());
        }

        return effectItem;
    }

    @Override
    protected void onPostExecute(EffectItem effectItem) {
        super.onPostExecute(effectItem);
        // onPostExecute runs on the main thread, so the callback may touch views directly.
        this.loadEffectThumbCallback.onEffectDetailLoaded(effectItem);

    }


    /**
     * Reads the asset in a single read into a buffer sized by available() and decodes it as UTF-8;
     * returns null if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset(String path) {
        String json = null;
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            Log.d("TAG", " JSON Error load" + ex.getMessage());
            return null;
        }
        return json;
    }

    /**
     * Same as loadJSONFromAsset, but reads a filesystem path, which is the absolute path used for
     * device items.
     */
    public String loadFromDevice(String path) {
        String json = null;
        try {
            InputStream is = new FileInputStream(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            Log.d("TAG", " JSON Error load" + ex.getMessage());
            return null;
        }
        return json;
    }
}
