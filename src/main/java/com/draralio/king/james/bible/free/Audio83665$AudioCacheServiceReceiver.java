/*
 * Refreshes the cache state shown by Audio83665 whenever a broadcast arrives, without reading the
 * intent's contents.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83665$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio83665 fragment;

    @Override
    public void onReceive(Context c, Intent i) {
        Audio83665.refreshCacheState();
    }
}
