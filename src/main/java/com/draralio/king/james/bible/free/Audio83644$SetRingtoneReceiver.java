/*
 * Listens for the ringtone service's result broadcasts. Success, error and any other action all
 * end with no change to the owning screen.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83644$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio83644 owner;
	
	public Audio83644$SetRingtoneReceiver(Audio83644 audio83643)
	{
		owner = audio83643;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		String action = intent.getAction();
		
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// No action needed.
		}

		else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action))
		{	
			// No action needed.
		}
	}
}
