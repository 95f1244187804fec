/*
 * Receives results from the ringtone-setting service and checks whether the action is RINGTONE_SET
 * or ERROR, but takes no action for either, so a broadcast arriving here changes nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83613$SetRingtoneReceiver extends BroadcastReceiver {

		final Audio83613 owner;

		public Audio83613$SetRingtoneReceiver(Audio83613 owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to do.
			} else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to do.
			}
		}

	}
