/*
 * Broadcast receiver tied to an Audio83661 owner given at construction; onReceive reads the
 * intent's action and does nothing further with it.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83661$SetRingtoneReceiver extends BroadcastReceiver{

    final Audio83661 owner;

    public Audio83661$SetRingtoneReceiver(Audio83661 activity){
        super();
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent){

        String action = intent.getAction();
    }
}
