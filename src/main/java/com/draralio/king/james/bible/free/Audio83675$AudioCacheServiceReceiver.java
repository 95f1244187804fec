/*
 * Receiver that, for any intent, calls Audio83675.access$4800() without reading the context or
 * intent.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83675$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio83675 owner;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Audio83675.access$4800();
	}
}
