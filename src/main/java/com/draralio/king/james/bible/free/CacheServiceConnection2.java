/*
 * Connects Audio83657 to its AudioCacheService. On connect it stores the service, sets
 * serviceStarted and loads the cache from Audio83657_cache.dat. On disconnect it clears
 * serviceStarted and drops playlistLoadTask. Both paths end by calling Audio83657.access$4800.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
	final Audio83657 audio;

	CacheServiceConnection2(Audio83657 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName compName, IBinder binder)
	{
		//called when the connection is made
		audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		//get service
		audio.serviceStarted = true;
		audio.cacheService.loadCache("Audio83657_cache.dat");
		Audio83657.access$4800();
	}

	@Override
	public final void onServiceDisconnected(ComponentName compName)
	{
		//called when the service disconnects unexpectedly
		audio.serviceStarted = false;
		audio.playlistLoadTask = null;
		Audio83657.access$4800();
	}
}
