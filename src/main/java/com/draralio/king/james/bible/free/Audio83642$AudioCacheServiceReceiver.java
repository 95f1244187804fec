package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83642$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio83642 activity;
	
	
 	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any broadcast from the cache service refreshes the cache indicators
		Audio83642.isVerboseLogging();
	}


}
