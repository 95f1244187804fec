package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver used to allow the set ringtone service to broadcast events to the activity.
 */
public class Audio83632$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio83632 activity;

    public Audio83632$SetRingtoneReceiver(Audio83632 audioActivity)
    {
        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Both broadcasts are accepted but lead to no change in the activity.
        final String action = intent.getAction();

        // Both results are currently ignored.
        if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.draralio.king.james.bible.free.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
