// Stand-in for Google's ads listener (com.google.android.gms.ads.AdListener), which is not part of
// this build: the ad events that the app's listener overrides, doing nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
