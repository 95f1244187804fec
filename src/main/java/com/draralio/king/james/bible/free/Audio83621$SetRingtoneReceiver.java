/*
 * Receives ringtone-service broadcasts for an Audio83621 screen, keeping the activity it was built
 * with, and matches each intent's action against the set and error results; a null action is
 * skipped.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83621$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio83621 activity;

	
	
	public Audio83621$SetRingtoneReceiver(Audio83621 activity) {
		this.activity = activity;
	}

	
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action != null) {
			if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
			}

		}
		
	}
	
	
	
	
	
}
