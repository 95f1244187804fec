package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Both results are received and deliberately ignored.
 */
public class Audio83671$SetRingtoneReceiver extends BroadcastReceiver {
	
	// Our controlling object:
	final Audio83671 owner;
	
	public Audio83671$SetRingtoneReceiver(Audio83671 owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do once the ringtone is set.
			
		} else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
			// Errors are ignored.
		}
		
	}
	
}
