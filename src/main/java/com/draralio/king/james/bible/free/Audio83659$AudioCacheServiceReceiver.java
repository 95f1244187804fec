package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the locally cached track count on every broadcast this receives.
 */
public class Audio83659$AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio83659 activity;
		
    	@Override
		public void onReceive(Context context, Intent intent) {
			// Update the on screen display of the locally cached track count
			Audio83659.access$4800(); 
    	}
    }
