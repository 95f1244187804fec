// Stand-in for the LeadBolt ad network, which is not rebuilt here: it is never available and
// loads and shows no ad.
package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

final class LeadBoltNetwork extends AbstractAdHandler {
    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected boolean loadAd(Activity activity, View view) {
        return false;
    }

    @Override
    protected int getAdHeight() {
        return 0;
    }

    @Override
    public boolean showAd(Activity activity, ViewGroup viewGroup, Direction direction) {
        return false;
    }
}
