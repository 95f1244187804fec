/*
 * Reacts to every broadcast by calling the static Audio83629.access$4800, using neither the
 * context, the intent nor its owner field.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83629$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio83629 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio83629.access$4800();
	}
}
