/*
 * Receives audio-cache broadcasts and, whatever the intent, calls Audio83676.access$4800 without
 * using the context or intent.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83676$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83676 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio83676.access$4800();
	}
}
