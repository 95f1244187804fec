/*
 * Calls Audio83636.access$4800 on every broadcast it receives, without reading the intent or the
 * activity field.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83636$AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio83636 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Audio83636.access$4800();
		}
	}
