// Stand-in for the ad SDK's AdListener (the SDK is not served): callbacks of a load; the stand-ins only ever call
// onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
