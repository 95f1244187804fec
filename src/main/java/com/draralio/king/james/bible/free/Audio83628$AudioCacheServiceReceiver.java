/*
 * Reacts to every broadcast it receives by calling the static Audio83628.verboseEnabled, without
 * reading the intent.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83628$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83628 service;

	@Override
	public void onReceive (Context context, Intent intent) {

		Audio83628.verboseEnabled();
	}

}
