/*
 * Receiver for the ring-tone service's RINGTONE_SET and ERROR broadcasts; each action is matched
 * by its name and nothing further is done.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83635$SetRingtoneReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action));
        else
        if("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action));
    }

    final Audio83635 audioActivity;

    /**
     * Stores the given Audio83635 activity in audioActivity.
     */
    public Audio83635$SetRingtoneReceiver(Audio83635 audio83635)
    {
        super();
        audioActivity = audio83635;
    }
}
