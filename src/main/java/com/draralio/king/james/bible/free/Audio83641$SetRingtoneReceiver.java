package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The SetRingtoneReceiver inner class is used for receiving broadcast messages from the SetRingtoneService class.
 */
public class Audio83641$SetRingtoneReceiver extends BroadcastReceiver {

	// Parent activity
	final Audio83641 activity;
		
	/**
	 * 
	 * @param audio	Parent activity
	 */
	public Audio83641$SetRingtoneReceiver(Audio83641 audio) {
		super();
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		// Both ringtone results are received but no action is taken on either.
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
