package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the service updating the audio cache
 */
public class Audio83622$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio83622 activity;

	@Override public void onReceive( Context context, Intent intent )
	{
		// The status is refreshed for every broadcast, whatever its action.
		Audio83622.updateCacheStatus();
	}
} // class Audio83622$AudioCacheServiceReceiver
