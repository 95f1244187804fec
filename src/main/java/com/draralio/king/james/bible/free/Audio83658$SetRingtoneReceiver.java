package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ringtone service broadcasts for the activity; both known actions are accepted and need
 * no further handling.
 */
public class Audio83658$SetRingtoneReceiver extends BroadcastReceiver
{

		// The activity to which this receiver belongs:
		final Audio83658 activity;
		
		public Audio83658$SetRingtoneReceiver(Audio83658 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Get the intent's action:
			String action = intent.getAction();

			// Ringtone broadcasts are received but need no further handling:
			if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action))
				;
			else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action))
				;
		}
	
}
