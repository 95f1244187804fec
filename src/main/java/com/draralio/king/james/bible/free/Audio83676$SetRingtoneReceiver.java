/*
 * Receives ringtone-service broadcasts for the Audio83676 screen; it tells the RINGTONE_SET and
 * ERROR actions apart but does nothing for either, and ignores every other action.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83676$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83676 activity;

	public Audio83676$SetRingtoneReceiver(final Audio83676 audioActivity) {
		activity = audioActivity;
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
