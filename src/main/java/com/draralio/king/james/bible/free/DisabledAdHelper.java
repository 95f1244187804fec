/*
 * Ad handler that never shows ads. It reports itself unavailable, loadAd and showAd return false
 * without touching the activity or views, and the ad height is 0.
 */
package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledAdHelper extends AbstractAdHandler
{
    @Override
    protected final boolean isAvailable() {
        return false;
    }
    
    @Override
    protected final boolean loadAd(final Activity activity, final View view) {
        return false;
    }
    
    @Override
    public final boolean showAd(final Activity activity, final ViewGroup viewGroup, final Direction direction) {
        return false;
    }
    
    @Override
    protected final int getAdHeight() {
        return 0;
    }
}
