/*
 * Ad handler that does nothing: each override reports false, or a height of 0, so no ad is ever
 * available, loaded or shown.
 */
package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** No-op ad handler. */
public final class NoOpAdHandler
    extends AbstractAdHandler {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean loadAd(final Activity activity, final View anchor) {
        return false;
    }

    @Override
    protected final int getAdHeight() {
        // Zero height means that no space is reported for an ad.
        return 0;
    }

    @Override
    public final boolean showAd(final Activity activity, final ViewGroup anchor,
                                final Direction direction) {
        return false;
    }
}
