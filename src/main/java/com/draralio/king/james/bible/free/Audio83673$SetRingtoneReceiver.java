/*
 * Listens for the two SetRingtoneService result actions, RINGTONE_SET and ERROR, and takes no
 * action on either. The Audio83673 instance passed to the constructor is stored in service.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83673$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio83673	service;

	public Audio83673$SetRingtoneReceiver(Audio83673 audioActivity)
	{
		service = audioActivity;
	}

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
