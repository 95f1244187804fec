package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.content.Context;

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
     * Audio paused while an ad shows: the context that paused it, and the item to play again when
     * the ad closes. The ad listener reads and clears them.
     */
    static Context adContext;
    /**
     * Cleared by restoreAudio.
     */
    static boolean audioPausedForAd = false;
    static AudioItem pendingAudioItem;
    static boolean resumePending = false;

    /**
     * Gives the audio back once the ad that paused it has closed.
     */
    static void restoreAudio(Context context)
    {
        // Only the pause flag is cleared. The context is not used, and adContext, pendingAudioItem
        // and resumePending stay as they were set.
        audioPausedForAd = false;
    }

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

    /**
     * True once an ad has loaded and can be shown.
     */
    abstract boolean isReady();

    /**
     * Shows the loaded ad; true when it was shown, and then the callback runs once the ad closes.
     */
    abstract boolean showInterstitial(Activity activity, Runnable runnable);

    abstract void destroy(Activity activity);
}
