package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the set ringtone service. Its broadcasts are
 * received but not acted upon.
 */
public class Audio83677$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83677 owner;
	
	public Audio83677$SetRingtoneReceiver(Audio83677 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both the RINGTONE_SET and ERROR actions are compared, but neither result changes any
		// state.
		if (!"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action);
		}
	}

}
