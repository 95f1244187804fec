package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and opens its per-activity data file.
 */
final class CacheServiceConnectionB3 implements ServiceConnection
{
	CacheServiceConnectionB3(Audio83647 activity)
	{
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).a();
		activity.isAudioBound = true;
		activity.audioCacheService.i("Audio83647_cache.dat");
		activity.getSavedListPosition();
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		activity.isAudioBound = false;
		// Cache updates stop once the cache service is gone.
		Audio83647.stopCacheUpdates(activity);
		activity.getSavedListPosition();
	}

	final Audio83647 activity;
}
