package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for ringtone service results; both outcomes are currently received and ignored.
 */
public class Audio83666$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83666 activity;
	
	
	public Audio83666$SetRingtoneReceiver(Audio83666 audio83666) {
		activity = audio83666;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) 
		{
			// No action is taken when the ringtone is set
		}
		else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) 
		{
			// No action is taken on errors
		}
		
	} // END onReceive()
}
