/*
 * Forwards each broadcast it receives to a static Audio83672 call, ignoring the context and
 * intent.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83672$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio83672 player;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio83672.access$4800();
	}

}
