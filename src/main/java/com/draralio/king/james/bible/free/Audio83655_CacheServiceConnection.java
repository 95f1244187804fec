/*
 * Stores the bound AudioCacheService on Audio83655, marks it bound and loads that activity's cache
 * index from "Audio83655_cache.dat". Unbinding clears the bound flag and the activity's
 * metadataLoader.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioCacheService from its binder and points it at Audio83655's cache file.
 */
final class Audio83655_CacheServiceConnection implements ServiceConnection {
	final Audio83655 activity;

	Audio83655_CacheServiceConnection(Audio83655 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheServiceBound = true;
		// The index is loaded on every connect, so a service that is bound again starts from the
		// stored file.
		activity.audioCacheService.loadCache("Audio83655_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		activity.metadataLoader = null;
	}
}
