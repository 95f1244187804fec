// Stand-in for an ad network's result listener, which is not rebuilt here: it holds nothing to reset.
package com.draralio.king.james.bible.free;

final class ResultListener {
    static void reset() {
    }
}
