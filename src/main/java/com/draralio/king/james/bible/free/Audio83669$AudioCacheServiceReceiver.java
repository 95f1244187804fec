package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver to intercept events sent by the audio cache service
 *
 */
public class Audio83669$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83669 activity;

	/**
	 * Receives intents broadcast by the audio cache service
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast it receives reschedules caching. The activity field must be set before the
		// receiver is registered, or this call throws a NullPointerException.
		Audio83669.access$4800();
	}
}
