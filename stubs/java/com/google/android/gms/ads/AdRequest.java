// Stand-in for the ad SDK's AdRequest (the SDK is not served): an empty request; no ad is ever fetched.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
