/*
 * Receives the two SetRingtoneService results, RINGTONE_SET and ERROR; both branches return
 * without touching the activity, so every broadcast it receives has no effect.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83670$SetRingtoneReceiver
extends BroadcastReceiver {
    final Audio83670 activity;

    public Audio83670$SetRingtoneReceiver(Audio83670 audio) {
        this.activity = audio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
            return;
        }
        if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) return;
    }
}
