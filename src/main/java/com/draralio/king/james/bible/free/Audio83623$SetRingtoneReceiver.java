/*
 * Receives broadcasts from the ringtone service on behalf of an Audio83623 player. The
 * RINGTONE_SET and ERROR actions are both matched, yet neither branch does any work, so every
 * received broadcast leaves the player unchanged.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83623$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83623 player;

	public Audio83623$SetRingtoneReceiver(Audio83623 player) {
		this.player = player;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do once the ringtone is set
		} else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
			// Errors need no handling here
		}
		
	}
}
