/*
 * Broadcast receiver that ignores the contents of each intent delivered to it and calls a static
 * helper on Audio83635.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83635$AudioCacheServiceReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio83635.access$4800();
    }

    Audio83635 audioActivity;
}
