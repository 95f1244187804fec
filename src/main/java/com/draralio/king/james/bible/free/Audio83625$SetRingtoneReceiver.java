/*
 * Tells apart the RINGTONE_SET and ERROR broadcasts of the ringtone-setting service by action and
 * ignores any other action, keeping the Audio83625 instance given to its constructor.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83625$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio83625 audioService;

	public Audio83625$SetRingtoneReceiver(Audio83625 as)
	{
		super();
		audioService = as;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else
		if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {

		}

	}
}
