/*
 * Listens for ringtone-service broadcasts on behalf of an Audio83634 player that is passed to the
 * constructor. It tells the RINGTONE_SET and ERROR actions apart but acts on neither, so receiving
 * a broadcast leaves the player unchanged.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83634$SetRingtoneReceiver extends BroadcastReceiver
{


    public Audio83634$SetRingtoneReceiver(Audio83634 audio83634)
    {
        player = audio83634;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // neither broadcast needs any handling here
        if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET"
                .equals(action))
        {
        }
        else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR"
                .equals(action))
        {
        }
    }

    final Audio83634 player;
}
