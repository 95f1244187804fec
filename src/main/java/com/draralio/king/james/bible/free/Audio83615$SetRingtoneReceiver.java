package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver receives broadcasts from the SetRingtoneService, which processes requests
 * to set the system Ringtone.
 * 
 * The results are currently not acted upon.
 */
public class Audio83615$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Held for the constructor's caller; onReceive does not use it.
	 */
	final Audio83615 audio;

	// Custom Receiver class for ringtone results
	public Audio83615$SetRingtoneReceiver(Audio83615 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		// Only RINGTONE_SET is matched, and even that does nothing.
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {

			// Nothing to do
		}
	}
}
