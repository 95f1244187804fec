/*
 * Works out once whether home-as-up applies and caches the answer. Later calls return that first
 * answer, whatever activity and label they pass.
 */
package com.draralio.king.james.bible.free;

import android.app.Activity;

public final class HomeAsUpPolicy {
    private boolean homeAsUp;
    private boolean homeAsUpChecked;

    public final boolean shouldUseHomeAsUp(Activity activity, String buttonLabel) {
        if (!homeAsUpChecked) {
            // Any label other than "none", null included, yields true without an up-intent lookup.
            // "none" yields true only if ActivityHelper returns an up intent.
            homeAsUp = !"none".equals(buttonLabel) || ActivityHelper.getUpIntent(activity) != null;
            homeAsUpChecked = true;
        }
        return homeAsUp;
    }
}
