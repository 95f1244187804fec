/*
 * Reacts to any broadcast it receives with one static call on Audio83671, ignoring the context and
 * the intent's contents.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83671$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	// Our controlling object:
	Audio83671 owner;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio83671.access$4800();
	}
	
}
