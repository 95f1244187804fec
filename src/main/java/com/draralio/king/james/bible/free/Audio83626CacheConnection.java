/*
 * Cache service connection. Connecting stores the service, sets cacheBound, loads the cache from a
 * fixed file name and schedules a playlist save; disconnecting clears cacheBound and the cache
 * state, then schedules a save as well.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83626CacheConnection implements ServiceConnection {
	Audio83626CacheConnection(Audio83626 ac) {
		a = ac;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		a.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		a.cacheBound = true;
		a.cacheService.loadCache("Audio83626_cache.dat");
		a.scheduleSavePlaylist();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		a.cacheBound = false;
		Audio83626.clearCacheState(a);
		a.scheduleSavePlaylist();
	}
	
	private final Audio83626 a;
}
