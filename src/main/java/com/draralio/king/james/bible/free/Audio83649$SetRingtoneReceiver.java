package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver listens for events from SetRingtoneService.
 */
public class Audio83649$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio83649 audio;
	
	public Audio83649$SetRingtoneReceiver(Audio83649 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		
		// Both broadcasts are received but need no handling in the activity.
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// No action needed once the ringtone is set
		}
		else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action))
		{
			// No action needed on a ringtone error
		}
	}
}
