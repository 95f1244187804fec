/*
 * Receives a broadcast and, whatever its action or extras, makes one static call on Audio83664;
 * onReceive does not use the activity field.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83664$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	Audio83664 activity;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Audio83664.access$4800();
	}

}
