/*
 * Refreshes the cache status through the static Audio83649.updateCacheStatus on every broadcast it
 * receives, whatever its action.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83649$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio83649 audio;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio83649.updateCacheStatus();
	}
}
