/*
 * Refreshes cache state through the static Audio83613.updateCacheState on every broadcast it
 * receives, ignoring the action and extras.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83613$AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio83613 owner;

		public Audio83613$AudioCacheServiceReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Audio83613.updateCacheState();
		}

	}
