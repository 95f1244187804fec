/*
 * Receiver tied to an Audio83653 owner that tells the ringtone-set and ringtone-error actions
 * apart but does nothing for either, so receiving one leaves the screen unchanged.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83653$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio83653 owner;

    public Audio83653$SetRingtoneReceiver(Audio83653 contextVal) {
        super();
        owner = contextVal;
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
