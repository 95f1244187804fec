/*
 * Holds the Audio83656 activity and matches the two ringtone service actions, ringtone set and
 * error, but both branches are empty, so receiving either broadcast has no effect.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public class Audio83656$SetRingtoneReceiver extends BroadcastReceiver {
    	final Audio83656 activity;

    	public Audio83656$SetRingtoneReceiver(Audio83656 activity) {
    		this.activity = activity;
    	}
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
			}
		}
    };
