/*
 * Listens for broadcasts from the ringtone-setting service on behalf of the Audio83669 activity
 * passed to the constructor; onReceive tells the ringtone-set action apart from the error action.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Set ringtone receiver - receive information broadcast by the SetRingtoneService
 *
 */
public class Audio83669$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio83669 activity;

    public Audio83669$SetRingtoneReceiver(Audio83669 audio83669) {
        super();
        activity = audio83669;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Actions other than these two match neither branch.
        if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
