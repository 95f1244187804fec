package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver receives broadcasts from the AudioCacheService
 * and refreshes the tracks in the UI.
 */
public class Audio83615$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83615 audio;

	/**
	 * Ignores the intent contents and refreshes the tracks on every broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Update Tracks
		Audio83615.updateTracksUI();
	}		
}
