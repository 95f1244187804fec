/*
 * Receiver that ignores the intent's contents and, on every delivery, calls the static
 * Audio83667.access$4800.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83667$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio83667 audioActivity;

    @Override
    public void onReceive(Context context, Intent intent) {

        Audio83667.access$4800();
    }

}
