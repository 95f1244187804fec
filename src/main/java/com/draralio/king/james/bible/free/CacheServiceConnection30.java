package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Anonymous Service Listener Class
final class CacheServiceConnection30 implements ServiceConnection
{
	final Audio83648 activity;
	
	CacheServiceConnection30(Audio83648 activity)
	{
		this.activity = activity;
	}
	
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// Notify the user interface that the service binding is available
		this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
		this.activity.isAudioBound = true;
		
		// Load the cache from its file
		this.activity.audioCacheService.loadCache("Audio83648_cache.dat");
		
		Audio83648.updateRefreshMenuItem();
	}
	
	public final void onServiceDisconnected(ComponentName name)
	{
		// Note that we are not currently bound to the service anymore
		this.activity.isAudioBound = false;
		
		// On disconnect the bound flag is cleared first and then access$7800 runs.
		Audio83648.access$7800(this.activity);
		
		Audio83648.updateRefreshMenuItem();
	}
}
