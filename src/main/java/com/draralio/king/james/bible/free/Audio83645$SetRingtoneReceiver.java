/*
 * Receiver built around an Audio83645 activity that checks each incoming broadcast's action
 * against the ringtone service's RINGTONE_SET and ERROR actions.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83645$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio83645 activity;

	public Audio83645$SetRingtoneReceiver(Audio83645 activity) {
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
