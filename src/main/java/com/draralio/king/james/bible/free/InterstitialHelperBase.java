package com.draralio.king.james.bible.free;

import android.app.Activity;

/**
 * Base of the interstitial ad helpers, one per ad network: it sets up the network, tells when an
 * ad is ready and shows it. A helper that shows an ad runs the callback when the ad is closed.
 */
abstract class InterstitialHelperBase
{
    /**
     * Set when the chosen network needs the start of each activity; no network in this build does.
     */
    static boolean trackLifecycle = false;

    /**
     * Lifecycle calls for the networks that take them; the networks here take none.
     */
    static void onStart(Activity activity)
    {
    }

    static void onStop(Activity activity)
    {
    }

    /**
     * Sets the network up and starts loading an ad; false when it cannot be used.
     */
    abstract boolean initializeInterstitial(Activity activity);

    abstract boolean isReady();

    /**
     * Shows the loaded ad; true when it was shown, and then the callback runs once the ad closes.
     */
    abstract boolean showInterstitial(Activity activity, Runnable runnable);

    abstract void destroy(Activity activity);
}
