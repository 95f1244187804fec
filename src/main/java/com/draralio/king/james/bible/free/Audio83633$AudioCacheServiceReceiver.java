/*
 * Broadcast receiver created through the default constructor. Its package-visible activity field
 * is not assigned in this class, and onReceive does not read it.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83633$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio83633 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores the intent and only calls alwaysFalseToo.
        Audio83633.alwaysFalseToo();
    }

}
