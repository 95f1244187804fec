/*
 * Reacts to every broadcast it receives, ignoring the action and extras, by calling the static
 * Audio83656.access$4800 with no arguments.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public class Audio83656$AudioCacheServiceReceiver extends BroadcastReceiver {
    	Audio83656 activity; 
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			Audio83656.access$4800();
		}
    }
