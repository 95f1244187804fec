/*
 * Handles any broadcast by calling Audio83670.access$4800(), ignoring the context and the intent's
 * contents.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83670$AudioCacheServiceReceiver
extends BroadcastReceiver {
    Audio83670 activity;

    public void onReceive(Context context, Intent intent) {
        Audio83670.access$4800();
    }
}
