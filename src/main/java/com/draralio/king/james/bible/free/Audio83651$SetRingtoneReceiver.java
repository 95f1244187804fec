/*
 * Watches for the ringtone-service success and error broadcasts, telling them apart by action
 * string; neither branch changes the activity it holds or reads the intent further.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83651$SetRingtoneReceiver extends BroadcastReceiver { 
	
	final Audio83651 activity;

	public Audio83651$SetRingtoneReceiver(Audio83651 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
		}
    }
    
}
