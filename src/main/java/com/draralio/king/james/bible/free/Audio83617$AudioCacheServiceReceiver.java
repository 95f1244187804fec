/*
 * Refreshes the cache state through the static Audio83617.updateCacheState on every broadcast
 * received, ignoring the intent's action and extras.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83617$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio83617 owner;
	
	@Override
	public void onReceive(Context context, Intent intent) {
        Audio83617.updateCacheState();
	}

}
