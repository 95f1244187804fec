/*
 * Receives the ringtone service's result broadcasts for an Audio83668 activity and tells the
 * RINGTONE_SET action apart from the ERROR action by comparing the intent's action string.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83668$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio83668 activity;

    /**
     * The activity is kept in a final field, so one receiver instance serves one activity.
     */
    public Audio83668$SetRingtoneReceiver(Audio83668 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action))
            return;
        "com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action);
    }
}
