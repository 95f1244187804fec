/*
 * Receives the ringtone-setting broadcasts RINGTONE_SET and ERROR and takes no action on either,
 * or on any other action.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83652$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Activity passed in at construction and kept for the receiver's lifetime.
     */
    final Audio83652 activity;

    public Audio83652$SetRingtoneReceiver(Audio83652 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do
        } else if("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do
        }
    }
}
