// Stand-in for an ad network that is not rebuilt here: it takes the lifecycle calls and does nothing.
package com.draralio.king.james.bible.free;

import android.app.Activity;

final class AdNetworkB {
    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }

    void onDestroy(Activity activity) {
    }
}
