/*
 * Receives cache-service broadcasts and answers every one by calling Audio83666.access$4800,
 * ignoring the context and the intent.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83666$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83666 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio83666.access$4800();
	}
}
