/*
 * Asks the Audio83626 held in its field to schedule a playlist save on every broadcast it
 * receives.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83626$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio83626 audio;

	public Audio83626$AudioCacheServiceReceiver() {}
			
	@Override
	public void onReceive(Context context, Intent intent)
	{
		audio.scheduleSavePlaylist();
	}
}
