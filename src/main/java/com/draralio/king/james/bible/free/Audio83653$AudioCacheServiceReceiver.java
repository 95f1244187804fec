/*
 * Receiver that, for any broadcast, only calls Audio83653.isVerboseLoggingEnabled, discards the
 * result and never reads the intent.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83653$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio83653 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio83653.isVerboseLoggingEnabled();
    }

}
