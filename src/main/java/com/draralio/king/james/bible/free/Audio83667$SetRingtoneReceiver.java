/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts. It reads the action and
 * matches both values, but each branch is empty, so a delivery changes nothing on the held
 * Audio83667 instance.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83667$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio83667 audioActivity;

    public Audio83667$SetRingtoneReceiver(Audio83667 audioActivity) {
        this.audioActivity = audioActivity;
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
