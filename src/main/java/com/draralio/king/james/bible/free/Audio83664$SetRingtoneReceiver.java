/*
 * Holds the Audio83664 activity given at construction and matches the two SetRingtoneService
 * result actions, RINGTONE_SET and ERROR, without acting on either.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83664$SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * Set only by the constructor; onReceive does not use it.
	 */
	final Audio83664 activity;

	public Audio83664$SetRingtoneReceiver(Audio83664 activity) 
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();

		// Ringtone broadcasts are received but need no handling here
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) 
		{
			
		}
		else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) 
		{
			
		}
	}
}
