/*
 * Matches the ringtone service's RINGTONE_SET and ERROR actions for an Audio83662 activity and
 * takes no action on either; the activity passed to the constructor is kept in a final field.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio83662$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio83662 activity;
		
		public Audio83662$SetRingtoneReceiver(final Audio83662 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
