/*
 * Tells apart the ringtone service's success and error broadcasts for Audio83655; neither branch
 * changes any state, and other actions are ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83655$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio83655 owner;

	public Audio83655$SetRingtoneReceiver(Audio83655 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
