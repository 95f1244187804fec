/*
 * Refreshes the notification through Audio83625.updateNotification() on every broadcast it
 * receives, without looking at the intent's action or extras.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//
// Broadcast Receivers
//

public class Audio83625$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83625 audioService;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio83625.updateNotification();
	}
}
