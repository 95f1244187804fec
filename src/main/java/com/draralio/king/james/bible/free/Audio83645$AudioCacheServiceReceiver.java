/*
 * Receiver that ignores the intent's action and extras and calls Audio83645.access$4800() for each
 * broadcast it gets.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83645$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio83645 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio83645.access$4800();
	}
}
