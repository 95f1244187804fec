/*
 * Hooks the Audio83643 screen to the cache service. On connect it stores the service, marks the
 * cache available and loads the named cache file; on disconnect it clears availability and
 * notifies the screen.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection27 implements ServiceConnection
{
	CacheServiceConnection27(Audio83643 a)
	{
		audio = a;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		audio.cacheAvailable = true;

		// Loading happens before getStartPosition, so that call already sees the loaded cache.
		audio.audioCacheService.loadCache("Audio83643_cache.dat");

		Audio83643.getStartPosition();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		audio.cacheAvailable = false;
		
		Audio83643.onCacheServiceLost(audio);

		// getStartPosition runs in both callbacks, each time after cacheAvailable has changed.
		Audio83643.getStartPosition();
	}
	
	private final Audio83643 audio;
}
