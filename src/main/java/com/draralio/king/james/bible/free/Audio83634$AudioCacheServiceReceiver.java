/*
 * Reacts to every broadcast, whatever its action or extras, by calling Audio83634.access$4800().
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83634$AudioCacheServiceReceiver
        extends
        BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio83634.access$4800();
    }

    Audio83634 player;
}
