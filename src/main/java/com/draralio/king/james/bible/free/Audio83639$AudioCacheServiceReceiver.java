/*
 * Receiver whose onReceive ignores the intent and only calls Audio83639.otherFalseConstant;
 * nothing in this class assigns player.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83639$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio83639 player;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio83639.otherFalseConstant();
    }
}
