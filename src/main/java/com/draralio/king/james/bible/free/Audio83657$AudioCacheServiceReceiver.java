/*
 * On any broadcast, whatever its context and intent, calls Audio83657.access$4800.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83657$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio83657 player;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio83657.access$4800();
	}
}
