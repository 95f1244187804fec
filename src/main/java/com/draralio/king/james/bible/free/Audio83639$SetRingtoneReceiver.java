/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts. Both branches are empty,
 * so neither broadcast has any effect, and the player passed to the constructor is only stored.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83639$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio83639 player;

    public Audio83639$SetRingtoneReceiver(Audio83639 player)
    {
        super();

        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
