/*
 * Calls the static Audio83630.updateCacheStatus for every broadcast it receives, whatever the
 * action.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Audio83630 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio83630.updateCacheStatus();
    }
    
}
