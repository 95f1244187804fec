package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The AudioCacheServiceReceiver inner class is used for receiving broadcast messages from the AudioCacheService class.
 */
public class Audio83641$AudioCacheServiceReceiver extends BroadcastReceiver {

	// Parent activity
	Audio83641 activity;
		
	/*
	 * Handler for receiving broadcast messages from the AudioCacheService class.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast is treated as a track change, whatever its action.
		Audio83641.access$4800();
	}
}
