/*
 * Holds the activity passed to its constructor. onReceive checks the action against the ringtone
 * service's RINGTONE_SET and ERROR actions and takes no action in either branch or for any other
 * action.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83616$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio83616 activity;

    public Audio83616$SetRingtoneReceiver(Audio83616 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if( "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action) ) {
            // Nothing to do once the ringtone is set.
        } else if( "com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action) ) {
            // Ringtone errors are ignored.
        }
    }
}
