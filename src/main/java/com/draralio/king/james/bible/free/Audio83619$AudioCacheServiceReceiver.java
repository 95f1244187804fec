/*
 * On every broadcast it receives, whatever the action, asks the held activity for its current
 * playback position.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83619$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83619 activity;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		activity.getCurrentPosition();
	}

}
