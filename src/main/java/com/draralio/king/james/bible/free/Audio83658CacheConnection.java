/*
 * Stores the bound AudioCacheService on Audio83658 and loads that activity's cache index from
 * "Audio83658_cache.dat". Disconnecting drops the activity's metadataHandle; both callbacks then
 * call Audio83658.access$4800().
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioCacheService from its binder and loads Audio83658's cache index.
 */
final class Audio83658CacheConnection implements ServiceConnection
{
	final Audio83658 activity;

	Audio83658CacheConnection(Audio83658 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		// The file name is this activity's own, so its cache index stays apart from the other
		// audio screens.
		activity.cacheService.loadCache("Audio83658_cache.dat");
		Audio83658.access$4800();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.metadataHandle = null;
		Audio83658.access$4800();
	}
}
