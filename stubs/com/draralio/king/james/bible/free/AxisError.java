// Stand-in for the banner ad network's manager, which is not rebuilt here: it has no banner handler,
// so no banner is shown, and it takes the lifecycle calls without doing anything.
package com.draralio.king.james.bible.free;

import android.app.Activity;

final class AxisError {
    static void init() {
    }

    AbstractAdHandler getBannerHandler() {
        return null;
    }

    static void reset() {
    }

    static void onActivityStarted() {
    }

    static void onActivityPaused() {
    }

    static void onActivityResumed(Activity activity) {
    }

    static void onActivityStopped(Activity activity) {
    }

    static void onActivityDestroyed(Activity activity) {
    }
}
