// Stand-in for the ad SDK's reward (the SDK is not served); never handed out, since no video ever loads.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
