// Stand-in for the analytics service, which is not rebuilt here: analytics is never enabled.
package com.draralio.king.james.bible.free;

final class Analytics {
    static boolean checkEnabled() {
        return false;
    }
}
