package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the banner ad handlers, one per ad network. A handler chosen as a fallback knows the hook
 * that chose it; the lifecycle calls reach every handler that exists.
 */
public abstract class AbstractAdHandler
{
    /**
     * The hook that chose this handler, so it can pick another network when this one fails.
     */
    ActivityHook listener;
    /**
     * True when this handler stands in for a network that failed.
     */
    boolean fallback;

    /**
     * Each network decides for itself whether it can be used; this base class never calls it.
     */
    protected abstract boolean isAvailable();

    /**
     * Loads the network's ad into the view; false when nothing was loaded.
     */
    protected abstract boolean loadAd(Activity activity, View view);

    /**
     * Height of this network's banner; the unit and its use are left to the subclasses.
     */
    protected abstract int getAdHeight();

    /**
     * Shows the banner in the view group; false when nothing was shown.
     */
    public abstract boolean showAd(Activity activity, ViewGroup viewGroup, Direction direction);

    /**
     * The layout of this network's ad view; 0 (no resource) for a handler that has none.
     */
    int getAdView()
    {
        return 0;
    }

    // A handler that holds no ad has nothing to resume, pause or release.
    void onResume(Activity activity)
    {
    }

    void onPause(Activity activity)
    {
    }

    void onDestroy(Activity activity)
    {
    }
}
