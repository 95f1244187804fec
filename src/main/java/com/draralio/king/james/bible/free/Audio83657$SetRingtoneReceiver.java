/*
 * Matches broadcasts from the ringtone service by action, telling RINGTONE_SET apart from ERROR,
 * and keeps the activity passed to its constructor.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83657$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio83657 activity;

	public Audio83657$SetRingtoneReceiver(Audio83657 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
		} else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR"
				.equals(action)) {
		}
	}
}
