/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts and does nothing with either.
 * The constructor keeps the activity it was created for.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83619$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83619 activity;
	
	public Audio83619$SetRingtoneReceiver(final Audio83619 play) {
		super();
		activity = play;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		
		// Both broadcasts are received but need no handling here
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
