/*
 * Listens for ringtone-service broadcasts for an Audio83627 instance; the set and error actions
 * are both matched, but neither leads to any work.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83627$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83627 service;
	
	public Audio83627$SetRingtoneReceiver(Audio83627 service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Actions other than these two are ignored, so each handled action needs its own branch
		// here.
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do here
		} else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do here
		}
	}
};
