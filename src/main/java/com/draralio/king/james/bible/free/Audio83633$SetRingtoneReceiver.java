/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR actions, but both branches are empty,
 * so no broadcast changes anything. The activity passed to the constructor is kept but never read.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83633$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio83633 activity;

    public Audio83633$SetRingtoneReceiver(Audio83633 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)){
        } else if("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action)){
        }
    }

}
