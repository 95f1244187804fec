/*
 * Keeps the Audio83629 owner passed to its constructor and matches each broadcast's action against
 * the ringtone service's RINGTONE_SET and ERROR action strings.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83629$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio83629 owner;

	public Audio83629$SetRingtoneReceiver(Audio83629 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
        }
	}
	
}
