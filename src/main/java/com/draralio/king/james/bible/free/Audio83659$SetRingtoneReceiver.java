/*
 * Receives the ringtone service's success and error broadcasts for an Audio83659 activity, telling
 * them apart by action string.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83659$SetRingtoneReceiver extends BroadcastReceiver {
    	final Audio83659 activity;
    	
    	public Audio83659$SetRingtoneReceiver(Audio83659 activity) {
			this.activity = activity;
		}
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
			// The literal comes first in each comparison, so a null action matches neither branch
			// and throws no exception.
			if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		} else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
    		}
    	}
    }
