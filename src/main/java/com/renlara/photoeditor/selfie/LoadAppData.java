/*
 * Fetches a JSON list of apps from the URL stored in the app_request_url string resource and turns
 * each entry into an AppsData, leaving out the entry whose package is this app. doInBackground
 * only enqueues the Volley request; Volley does the network work on its own threads and delivers
 * the listeners on the main thread. The callback fires only when the whole response parses;
 * network errors and parse errors are just logged, and the callback is not called.
 */
package com.renlara.photoeditor.selfie;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.renlara.photoeditor.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAppData extends AsyncTask<Void,Void,Void> {


    String TAG = "LoadAppDataAsync";
    Context context;
    LoadAppDataCallback loadAppDataCallback;
    ArrayList<AppsData> appsDataArrayList;

    public LoadAppData(Context context, LoadAppDataCallback loadAppDataCallback){
        this.context = context;
        this.loadAppDataCallback = loadAppDataCallback;
        this.appsDataArrayList = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        makeJsonObjectRequest();
        return null;
    }


    private void makeJsonObjectRequest(){
        // A new request queue is created for every run, and stopped once it has answered.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        final String url = context.getResources().getString(R.string.app_request_url);
        // With a null request body this constructor issues a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest( url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    // Expects a top-level "app" array whose objects each hold name, url and
                    // package_name. A missing key throws, and the list built so far is never
                    // delivered.
                    JSONArray appsData = response.getJSONArray("app");
                    for (int i = 0; i < appsData.length(); i++) {
                        JSONObject appsObject = appsData.getJSONObject(i);
                        AppsData data = new AppsData();
                        data.setName(appsObject.getString("name"));
                        data.setThumbUrl(appsObject.getString("url"));
                        data.setPackageName(appsObject.getString("package_name"));
                        // The match ignores case, so the app never lists itself.
                        if(!data.getPackageName().equalsIgnoreCase(context.getPackageName())){
                            appsDataArrayList.add(data);
                        }
                    }
                    loadAppDataCallback.onAppDataLoaded(appsDataArrayList);
                    Log.d(TAG, "Json value"+response.toString());
                } catch (JSONException e) {
                    Log.d(TAG, "Json Error"+e.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.d(TAG, "Volley Error"+error.getMessage());
            }
        });

        requestQueue.add(jsonObjectRequest);


    }

}
