// Stand-in for the ad SDK's AdSize (the SDK is not served): a banner size in dp.
package com.google.android.gms.ads;

public class AdSize {
    final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
