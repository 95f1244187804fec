package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives state change broadcasts from the cache service.
 */
public class Audio83618$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio83618 player;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast received refreshes the cache state; the action and extras are not read.
		Audio83618.getSavedTrackIndex();
	}

}
