/*
 * Binds the cache service for an Audio83647 screen. On connect it stores the service, sets
 * isAudioBound and loads its own cache file. On disconnect it clears isAudioBound and expandTask.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB3 implements ServiceConnection
{
	CacheServiceConnectionB3(Audio83647 activity)
	{
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The cast requires a ServiceBinder; any other binder type throws ClassCastException here.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.isAudioBound = true;
		activity.audioCacheService.loadCache("Audio83647_cache.dat");
		Audio83647.access$4800();
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		activity.isAudioBound = false;
		activity.expandTask = null;
		Audio83647.access$4800();
	}

	final Audio83647 activity;
}
