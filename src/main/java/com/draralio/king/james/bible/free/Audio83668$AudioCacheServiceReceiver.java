/*
 * Reacts to any audio-cache broadcast, whatever its action or extras, by calling
 * Audio83668.access$4800 with no arguments.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83668$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio83668 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio83668.access$4800();
    }
}
