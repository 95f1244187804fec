/*
 * Broadcast receiver that ignores the intent and calls Audio83661.verboseLogging on every
 * broadcast received.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83661$AudioCacheServiceReceiver extends BroadcastReceiver{

    Audio83661 owner;

    @Override
    public void onReceive(Context context, Intent intent){
        Audio83661.verboseLogging();
    }
}
