/*
 * Receives a broadcast and, whatever its action, has the activity held in its field show the
 * current track.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83638$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio83638 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.showCurrentTrack();
    }
}
