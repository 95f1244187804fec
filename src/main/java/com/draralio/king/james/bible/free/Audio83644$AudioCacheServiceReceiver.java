/*
 * Refreshes the owning screen's views whenever any broadcast it is registered for arrives.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83644$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio83644 owner;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{		
		owner.refreshViews();
	}
}
