/*
 * Cache service connection. Connecting stores the service, sets extraFlag, loads the cache from a
 * fixed file name and calls updateTimeNoSeekBar; disconnecting clears extraFlag and the cache
 * state, then calls updateTimeNoSeekBar.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83627CacheConnection implements ServiceConnection {
	Audio83627CacheConnection(Audio83627 ac) {
		a = ac;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		a.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		a.extraFlag = true;
		a.cacheService.loadCache("Audio83627_cache.dat");
		Audio83627.updateTimeNoSeekBar();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		a.extraFlag = false;
		Audio83627.clearCacheState(a);
		Audio83627.updateTimeNoSeekBar();
	}
	
	private final Audio83627 a;
}
