/*
 * Receives the ringtone service's success and error results for the player and acts on neither.
 * The loop body runs exactly once.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83672$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83672 player;

	public Audio83672$SetRingtoneReceiver(Audio83672 player)
	{
		this.player = player;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		// Ringtone results are received but not acted upon
		do
		{
			if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
		while (false);
	}

}
