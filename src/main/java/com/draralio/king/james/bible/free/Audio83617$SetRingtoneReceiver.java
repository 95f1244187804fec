/*
 * Distinguishes a ringtone service's ERROR and RINGTONE_SET broadcasts by action for the
 * Audio83617 instance passed to its constructor; neither branch contains any statements.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83617$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83617 owner;
	
	public Audio83617$SetRingtoneReceiver(Audio83617 owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
		} else if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
	}

}
