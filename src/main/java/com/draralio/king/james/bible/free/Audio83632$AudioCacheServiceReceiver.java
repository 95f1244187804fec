package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver used to allow the audio cache service to broadcast events to the activity.
 */
public class Audio83632$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Not set in this class; it must be assigned before the receiver is registered.
     */
    Audio83632 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.updateTrackStatus();
    }
}
