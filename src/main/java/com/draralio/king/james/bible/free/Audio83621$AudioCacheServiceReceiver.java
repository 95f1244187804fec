/*
 * Receives a broadcast and, without reading the intent or context, makes one static call on
 * Audio83621.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83621$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83621 activity;

	
	
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio83621.access$4800();
	}
	
	
	
	
}
