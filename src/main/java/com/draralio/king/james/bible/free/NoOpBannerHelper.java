/*
 * An ad handler that never shows anything: it reports itself unavailable, returns false from both
 * load and show, and reserves zero height, so no banner space is kept.
 */
package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * No-op for ad banners.
 */
public final class NoOpBannerHelper extends AbstractAdHandler {

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected boolean loadAd(final Activity activity, final View view) {
        return false;
    }

    @Override
    protected int getAdHeight() {
        return 0;
    }

    @Override
    public boolean showAd(final Activity activity, final ViewGroup parent, final Direction position) {
        return false;
    }

}
