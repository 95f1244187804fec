/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it bound,
 * loads the cache from the named data file and starts track downloads. On disconnect it clears the
 * bound flag and the cache state before calling downloadTrackFiles again.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ================================================================================
// Cache service connection
// ================================================================================

final class CacheServiceConnection33 implements ServiceConnection {

	final Audio83652 activity;
	
	CacheServiceConnection33(Audio83652 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder that wraps an AudioCacheService, or these casts throw
		// ClassCastException.
		activity.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		activity.isBound = true;
		activity.cacheService.loadCache("Audio83652_cache.dat");
		Audio83652.downloadTrackFiles();
	}

	@Override
	public final void	onServiceDisconnected(ComponentName name) {
		activity.isBound = false;
		activity.clearCacheState();
		Audio83652.downloadTrackFiles();
	}

}
