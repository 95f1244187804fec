/*
 * Listens for the ring-tone service's RINGTONE_SET and ERROR broadcasts for the parent activity,
 * which the constructor requires.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83650$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio83650 activity;
		
		/**
		 * The activity is kept in a final field, so it must be given here and stays fixed for the
		 * receiver's life.
		 */
		public Audio83650$SetRingtoneReceiver(Audio83650 parentActivity) {
			super();
			activity = parentActivity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both broadcasts are received but not acted on.
			if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
