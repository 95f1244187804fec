/*
 * Every broadcast, whatever its action or extras, just calls the static
 * Audio83663.refreshCacheStatus.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 */
public class Audio83663$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio83663 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	Audio83663.refreshCacheStatus();
    }
}
