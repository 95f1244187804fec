package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
	AudioCacheServiceReceiver class
	
	Encapsulates a BroadcastReceiver that is used to receive broadcast messages from the Audio Cache Service.
*/
public class Audio83658$AudioCacheServiceReceiver extends BroadcastReceiver
{

		Audio83658 activity;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any message from the cache service only triggers a refresh of the activity's cache
			// display.
			Audio83658.access$4800();
		}
	
}
