// Stand-in for the Google interstitial ad network, which is not rebuilt here: once set up it always
// has an ad loaded, and a shown ad closes at once.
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
        onAdDismissed();
        return true;
    }

    @Override
    void destroy(Activity activity) {
        interstitialAd = null;
    }

    void stopLoadTimer() {
    }

    void onAdDismissed() {
        Runnable runnable = onClosed;
        onClosed = null;
        if (runnable != null)
            runnable.run();
    }

    void onAdUnavailable() {
    }
}
