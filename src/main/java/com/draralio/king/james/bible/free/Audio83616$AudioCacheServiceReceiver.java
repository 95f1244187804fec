/*
 * Receives a broadcast and, whatever its action or extras, only calls
 * Audio83616.secondaryDefaultFalse().
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83616$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio83616 activity;

    @Override
    public void onReceive(Context context, Intent params) {
        Audio83616.secondaryDefaultFalse();
    }
}
