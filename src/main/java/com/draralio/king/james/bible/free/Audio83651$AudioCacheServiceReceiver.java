/*
 * Relays every broadcast it receives to Audio83651.access$4800, using neither the context nor the
 * intent.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83651$AudioCacheServiceReceiver extends BroadcastReceiver { 
	
	Audio83651 activity;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	Audio83651.access$4800();
    }
    
}
