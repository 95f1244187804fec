/*
 * Forwards every broadcast it gets to the activity's startAudioCacheService; the activity field
 * must be assigned first, because no constructor sets it.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83643$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio83643 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.startAudioCacheService();
    }
}
