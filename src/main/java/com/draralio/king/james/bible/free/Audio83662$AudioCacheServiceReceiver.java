/*
 * Receives broadcasts and, whatever the intent, calls the static method Audio83662.access$4800;
 * the activity field is never read.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio83662$AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio83662	activity;
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Audio83662.access$4800();
		}
	}
