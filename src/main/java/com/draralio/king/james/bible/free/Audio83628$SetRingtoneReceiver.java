/*
 * Tells the SetRingtoneService.RINGTONE_SET and SetRingtoneService.ERROR broadcasts apart by
 * action string while holding the Audio83628 instance given at construction.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83628$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83628 service;

	public Audio83628$SetRingtoneReceiver(Audio83628 service) {
			super();
			this.service = service;
	}	

	@Override
	public void onReceive (Context context, Intent intent) {

		final String action = intent.getAction();

		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {

		} 		
	}

}
