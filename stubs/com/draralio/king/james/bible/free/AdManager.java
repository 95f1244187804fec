// Stand-in for the Google interstitial ad network, which is not rebuilt here: once set up it always
// has an ad loaded, and a shown ad closes at once through the app's InterstitialAdListener.
package com.draralio.king.james.bible.free;

import android.app.Activity;

final class AdManager extends InterstitialHelperBase {
    Object interstitialAd;
    private Runnable onClosed;

    @Override
    boolean initializeInterstitial(Activity activity) {
        interstitialAd = new Object();
        return true;
    }

    @Override
    boolean isReady() {
        return interstitialAd != null;
    }

    @Override
    boolean showInterstitial(Activity activity, Runnable runnable) {
        onClosed = runnable;
        new InterstitialAdListener(this).onAdClosed();
        return true;
    }

    @Override
    void destroy(Activity activity) {
        interstitialAd = null;
    }

    void stopLoadTimer() {
    }

    void onAdDismissed() {
        interstitialAd = new Object();
        Runnable runnable = onClosed;
        onClosed = null;
        if (runnable != null)
            runnable.run();
    }

    void onAdUnavailable() {
    }
}
