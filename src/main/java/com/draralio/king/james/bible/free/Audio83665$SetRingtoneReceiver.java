/*
 * Receives ringtone-setting results for the Audio83665 fragment; the action is compared against
 * RINGTONE_SET and ERROR, but no outcome changes any state or screen.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83665$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio83665 fragment;

    public Audio83665$SetRingtoneReceiver(Audio83665 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        final String action = intent.getAction();
        // Ringtone results need no handling here
        if (!"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action);
        }
    }
}
