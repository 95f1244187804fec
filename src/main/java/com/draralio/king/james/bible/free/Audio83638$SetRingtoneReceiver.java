/*
 * Receives the ringtone service's broadcasts and tells the RINGTONE_SET action apart from the
 * ERROR action, keeping the activity passed to its constructor. Any other action falls through
 * both tests.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83638$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio83638 activity;

    public Audio83638$SetRingtoneReceiver(Audio83638 activity){
        this.activity =  activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
