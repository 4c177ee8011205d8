// Stand-in for the ad SDK (not served): reports every load as failed, on the main thread, as the SDK does.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdError {
    /** The SDK's code for "no fill": there is never an ad here. */
    static final int NO_FILL = 3;

    static void post(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
