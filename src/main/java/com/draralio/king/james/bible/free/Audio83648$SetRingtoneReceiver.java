/*
 * Recognises the ringtone service's RINGTONE_SET and ERROR actions and takes no action for either;
 * onReceive never uses the activity reference the constructor stores.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83648$SetRingtoneReceiver extends BroadcastReceiver {
 
	final Audio83648 activity;
	
	public Audio83648$SetRingtoneReceiver(Audio83648 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No action needed once the ringtone is set
        }
        else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
            // Errors are currently ignored
        }
    }
}
