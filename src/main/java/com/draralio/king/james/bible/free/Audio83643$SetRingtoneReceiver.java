/*
 * Receives the ringtone service's broadcasts for the audio activity, telling a ringtone that was
 * set apart from an error by the intent's action.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83643$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor and kept for this receiver's lifetime.
     */
    final Audio83643 activity;

    public Audio83643$SetRingtoneReceiver(Audio83643 audioActivity) {
        super();
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
