/*
 * Each ringtone service broadcast is matched against the RINGTONE_SET and ERROR actions, but
 * neither branch has statements, so receiving either leaves the activity passed to the constructor
 * unchanged.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts of the ringtone service.
 */
public class Audio83663$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio83663 activity;
    
    public Audio83663$SetRingtoneReceiver(Audio83663 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
