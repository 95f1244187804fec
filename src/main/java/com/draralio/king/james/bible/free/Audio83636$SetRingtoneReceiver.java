/*
 * Accepts RINGTONE_SET and ERROR broadcasts but does nothing with either, and the stored activity
 * is not read here.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// This class receives broadcast events from the SetRingtoneService service.
	public class Audio83636$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio83636 activity;

		public Audio83636$SetRingtoneReceiver(Audio83636 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
