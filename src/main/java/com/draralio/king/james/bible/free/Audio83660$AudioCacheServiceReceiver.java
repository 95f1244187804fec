/*
 * Reacts to any broadcast it receives, whatever its action or extras, by asking Audio83660 to
 * refresh its cache status.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83660$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio83660 owner;

	@Override
	public void onReceive( Context context, Intent startedIntent ) {
		Audio83660.updateCacheStatus();
	}
}
