/*
 * Recognises the ringtone service's success and error broadcasts but takes no action for either
 * one, or for any other action. The activity passed to the constructor is stored for the life of
 * the receiver.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83631$SetRingtoneReceiver extends BroadcastReceiver {
	
	private static final String BROADCAST_RINGTONE_SET = "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET";
	private static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.SetRingtoneService.ERROR";
	
	final Audio83631 audio;

	public Audio83631$SetRingtoneReceiver(Audio83631 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if(BROADCAST_RINGTONE_SET
				.equals(action)) {
			// nothing to do
		}
		else if(BROADCAST_ERROR
				.equals(action)) {
			// nothing to do
		}		
	}

}
