// Stand-in for an ad network's setup and lifecycle entry point, which is not rebuilt here: it takes
// the calls and does nothing.
package com.draralio.king.james.bible.free;

import android.app.Activity;

final class Configuration {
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
