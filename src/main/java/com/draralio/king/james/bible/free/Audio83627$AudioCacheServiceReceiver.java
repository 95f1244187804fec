/*
 * Receives a broadcast and, whatever its action or extras, only calls the static
 * updateTimeNoSeekBar on Audio83627.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83627$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83627 service;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio83627.updateTimeNoSeekBar();
	}

}
