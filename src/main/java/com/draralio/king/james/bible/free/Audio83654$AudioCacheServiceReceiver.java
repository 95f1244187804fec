/*
 * Reacts to every broadcast it receives by calling Audio83654.access$4800, whatever the intent's
 * action or extras.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83654$AudioCacheServiceReceiver extends BroadcastReceiver {
		
		Audio83654 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Audio83654.access$4800();
		}
	}
