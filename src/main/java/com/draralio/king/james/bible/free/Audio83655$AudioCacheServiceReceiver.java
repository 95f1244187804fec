/*
 * Forwards each broadcast it receives to a static Audio83655 method, ignoring the context and the
 * intent.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83655$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio83655 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio83655.access$4800();
	}
}
