/*
 * Receives the filtered app list once LoadAppData has parsed a successful response.
 */
package com.renlara.photoeditor.selfie;

import java.util.ArrayList;

public interface LoadAppDataCallback {

    void onAppDataLoaded(ArrayList<AppsData> appsDataList);
}
