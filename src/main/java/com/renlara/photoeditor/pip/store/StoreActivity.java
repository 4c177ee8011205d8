/*
 * Builds the effect store screen: it fetches list.json from store_url on a worker thread and adds
 * one row per effect as each entry is parsed. Tapping a row downloads all of that effect's files
 * into a folder named after it, on the thread pool. After a full download the effect's name is
 * stored in CameraActivity.path and the screen closes. After a failed one the partial folder is
 * deleted and a toast is shown. Of the LoadEffectThumbCallback methods only onRowItemLoaded does
 * anything here.
 */
package com.renlara.photoeditor.pip.store;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlara.photoeditor.R;
import com.renlara.photoeditor.pip.CameraActivity;
import com.renlara.photoeditor.pip.EffectItem;
import com.renlara.photoeditor.pip.LoadEffectThumbCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the effects of the store at store_url. A tap downloads that effect's files into the app's
 * ".pip" folder, where LoadEffectItemAsync finds it, and leaves its name in CameraActivity.path so
 * the camera applies it on resume.
 */
public class StoreActivity extends AppCompatActivity implements LoadEffectThumbCallback {
    ArrayList<RowItem> rowItemArrayList;
    StoreAdapter storeAdapter;
    String storeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // Used as a plain prefix: "list.json", effect names and file names are appended with no
        // separator, so this value has to end with a slash.
        storeUrl = getResources().getString(R.string.store_url);
        rowItemArrayList = new ArrayList<>();
        storeAdapter = new StoreAdapter();
        RecyclerView store_recycler = findViewById(R.id.store_recycler);
        store_recycler.setLayoutManager(new LinearLayoutManager(this));
        store_recycler.setAdapter(storeAdapter);
        // Started after the adapter is attached, so rows that arrive through onRowItemLoaded have
        // a list to go into.
        new LoadStoreAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRowItemLoaded(RowItem rowItem) {
        // The new row goes at the end, so its index is size - 1 and only that row is inserted.
        rowItemArrayList.add(rowItem);
        storeAdapter.notifyItemInserted(rowItemArrayList.size() - 1);
    }

    /**
     * The remaining callback methods are left empty because the store only receives rows.
     */
    @Override
    public void onEffectThumbLoaded(EffectItem effectItem, String type) {
    }

    @Override
    public void onEffectDetailLoaded(EffectItem effectItem) {
    }

    @Override
    public void onLoadingFinished() {
    }

    @Override
    public void onBitmapLoaded() {
    }

    /**
     * Copies until read reports the end, then closes both streams, so callers hand over ownership
     * of the streams they pass in.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at the end of the stream; a return of 0 would also stop the loop, which
        // can only happen with a zero-length buffer.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }

    /**
     * Reads list.json on a worker thread; each effect reaches onRowItemLoaded on the main thread.
     */
    class LoadStoreAsync extends AsyncTask<Void, RowItem, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ByteArrayOutputStream json = new ByteArrayOutputStream();
                // Closing a ByteArrayOutputStream has no effect, so json can still be read after
                // copy closes it.
                copy(new URL(storeUrl + "list.json").openStream(), json);
                // Expects an object whose "effects" array holds objects with "name" and a "files"
                // array; any missing key throws JSONException and ends the loop, while rows
                // already published stay on the list.
                JSONArray effects = new JSONObject(json.toString("UTF-8")).getJSONArray("effects");
                for (int i = 0; i < effects.length(); i++) {
                    JSONObject effect = effects.getJSONObject(i);
                    RowItem rowItem = new RowItem();
                    rowItem.setName(effect.getString("name"));
                    // The thumbnail is not listed in the JSON; it is always taken from thumb.png
                    // in the effect's folder on the store.
                    rowItem.setThumbUrl(storeUrl + rowItem.getName() + "/thumb.png");
                    JSONArray files = effect.getJSONArray("files");
                    for (int j = 0; j < files.length(); j++) {
                        rowItem.addFile(files.getString(j));
                    }
                    // Rows are handed over one at a time, so the list fills while parsing goes on.
                    publishProgress(rowItem);
                }
            } catch (IOException | JSONException e) {
                // The error is only logged; the screen just shows whatever rows arrived before it.
                Log.d("TAG", "Store Error " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(RowItem... values) {
            super.onProgressUpdate(values);
            // onProgressUpdate runs on the main thread, where the list and the adapter may be
            // changed.
            onRowItemLoaded(values[0]);
        }
    }

    /**
     * Downloads every file of one effect into <external>/<app_name>/.pip/<name>/.
     */
    class DownloadEffectAsync extends AsyncTask<RowItem, Void, Boolean> {
        RowItem rowItem;

        @Override
        protected Boolean doInBackground(RowItem... rowItems) {
            rowItem = rowItems[0];
            // The folder name is the effect's name, so downloading the same effect again writes
            // into the existing folder and overwrites its files.
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    getResources().getString(R.string.app_name) + "/.pip/" + rowItem.getName());
            // The result is ignored; if the folder cannot be made, the first FileOutputStream
            // throws and the failure path runs.
            folder.mkdirs();
            try {
                // Each file is written flat into the folder under the name given in the JSON.
                for (String file : rowItem.getFiles()) {
                    copy(new URL(storeUrl + rowItem.getName() + "/" + file).openStream(),
                            new FileOutputStream(new File(folder, file)));
                }
                // True only after every listed file has been copied.
                return true;
            } catch (IOException e) {
                Log.d("TAG", "Download Error " + e.getMessage());
                // A half-downloaded folder would still be listed by the camera, so it is removed.
                for (File file : folder.listFiles()) {
                    file.delete();
                }
                folder.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            super.onPostExecute(done);
            if (done) {
                // Only the effect's name is stored, not its path; the folder is found by that
                // name.
                CameraActivity.path = rowItem.getName();
                // finish returns to the screen that opened the store.
                finish();
            } else {
                // On failure the store stays open, so the user can tap again.
                Toast.makeText(StoreActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.store_row, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final RowItem rowItem = rowItemArrayList.get(position);
            // Glide loads the thumbnail off the main thread and sets it into the row's image view
            // when it arrives.
            Glide.with(StoreActivity.this).load(rowItem.getThumbUrl()).into(holder.thumb);
            holder.name.setText(rowItem.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap starts a separate download; nothing stops a second tap while one is
                    // running.
                    new DownloadEffectAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rowItem);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rowItemArrayList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView thumb;
            TextView name;

            MyViewHolder(View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.store_thumb);
                name = itemView.findViewById(R.id.store_name);
            }
        }
    }
}
