/*
 * Ignores the received intent and on every broadcast calls the static
 * Audio83652.downloadTrackFiles.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83652$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio83652 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio83652.downloadTrackFiles();
    }
}
