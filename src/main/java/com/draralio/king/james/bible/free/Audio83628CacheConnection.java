/*
 * Binding callback for the audio cache service: on connect it stores the service taken from the
 * ServiceBinder, turns updates on and loads the cache from a fixed data file; on disconnect it
 * turns updates off and clears the pending loader.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83628CacheConnection implements ServiceConnection {
	Audio83628CacheConnection(Audio83628 ac) {
		a = ac;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		a.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		a.updatesEnabled = true;
		a.audioCacheService.loadCache("Audio83628_cache.dat");
		Audio83628.verboseEnabled();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		a.updatesEnabled = false;
		Audio83628.clearPendingLoader(a);
		Audio83628.verboseEnabled();
	}
	
	private final Audio83628 a;
}
