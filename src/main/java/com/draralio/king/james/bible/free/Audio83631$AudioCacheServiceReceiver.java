/*
 * Refreshes the activity's action buttons on every broadcast it receives, whatever the action;
 * audio must be set beforehand.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83631$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio83631 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
		audio.updateActionsButtons();		
	}

}
