/*
 * Calls Audio83650.access$4800() on every broadcast it receives, whatever the action or extras;
 * the intent is never read.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83650$AudioCacheServiceReceiver extends BroadcastReceiver {

        Audio83650 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Audio83650.access$4800();
		}
	}
