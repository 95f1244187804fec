/*
 * Holds the owning Audio83630 and tells apart the two SetRingtoneService actions, RINGTONE_SET and
 * ERROR. Both branches are empty, so a matching broadcast changes nothing on screen.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
    
    final Audio83630 owner;

    public SetRingtoneReceiver(Audio83630 activity) {
        super();
        this.owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)) {
        }
    }
    
}
