package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that listens to the caching service and refreshes the
 * track list.
 */
public class Audio83677$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83677 owner;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast received refreshes the track list; the action is not checked.
		Audio83677.updateTrackListAdapter();
	}

}
