/*
 * An ad handler that reports itself unavailable with zero height and returns false from every load
 * and show call.
 */
package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Empty AdHandler that doesn't show any ads.
 */
public final class NullAdHandler extends AbstractAdHandler {
    @Override
    protected final boolean isAvailable() { return false; }

    /**
     * Zero height means no space is reserved for an ad.
     */
    @Override
    protected final int getAdHeight() { return 0; }

    @Override
    protected final boolean loadAd(final Activity activity, final View targetView) {
        return false;
    }

    /**
     * Public, unlike the other overrides; it ignores all of its arguments.
     */
    @Override
    public final boolean showAd(final Activity activity, final ViewGroup targetView, final Direction direction) {
        return false;
    }
}
