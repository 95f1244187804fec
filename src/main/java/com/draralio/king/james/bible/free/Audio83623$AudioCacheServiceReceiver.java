/*
 * Calls the static Audio83623.updateElapsedText for every broadcast received, whatever its action
 * or extras.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83623$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83623 player;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio83623.updateElapsedText();
	}
}
