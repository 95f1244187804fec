package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the result broadcasts of the ringtone service; both outcomes are received and neither
 * changes the UI.
 */
public class Audio83618$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio83618 player;
	
	/**
	 * Constructs a new {@code SetRingtoneReceiver}.
	 * @param activity the parent activity
	 */
	public Audio83618$SetRingtoneReceiver(Audio83618 activity) {
		this.player = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do once the ringtone is set
		} else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not reported to the user
		}
	}
}
