/*
 * Receives a broadcast and, whatever its action or extras, only calls
 * Audio83624.currentPlaybackIndex().
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83624$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio83624 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio83624.currentPlaybackIndex();
	}
}
