/*
 * Receives the ringtone service's result broadcasts and separates success from error by action
 * string. Neither branch changes the activity or shows anything, and the activity is only stored
 * at construction.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83642$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio83642 activity;
	
	
	public Audio83642$SetRingtoneReceiver(Audio83642 activity)
	{
		super();
		this.activity = activity;
	}

	
 	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Ringtone successfully set
		}
		else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action))
		{
			// An error occurred
		}
	}


}
