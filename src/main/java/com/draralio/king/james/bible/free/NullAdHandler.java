package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Empty AdHandler that doesn't show any ads.
 */
public final class NullAdHandler extends AbstractAdHandler {
    @Override
    protected final boolean isEnabled() { return false; }

    @Override
    protected final int getMinHeight() { return 0; }

    @Override
    protected final boolean canShowIn(final Activity activity, final View targetView) {
        return false;
    }

    /**
     * Returns false to report that nothing was shown in the target view.
     */
    @Override
    public final boolean showIn(final Activity activity, final ViewGroup targetView, final Direction direction) {
        return false;
    }
}
