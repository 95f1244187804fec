/*
 * Keeps Audio83653's cache service reference and ready flag in step with the binding: connecting
 * stores the service and loads the cache file, while disconnecting clears the flag and the
 * playlist loader.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioCacheService from its binder and points it at Audio83653's cache file.
 */
final class Audio83653CacheConnection implements ServiceConnection {
	final Audio83653 activity;

	Audio83653CacheConnection(Audio83653 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast fails unless the binder is a ServiceBinder.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheReady = true;
		activity.audioCacheService.loadCache("Audio83653_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheReady = false;
		Audio83653.clearPlaylistLoader(activity);
	}
}
