/*
 * Connects Audio83616 to AudioCacheService. On connect it stores the service, sets playerReady and
 * loads the screen's own cache file; on disconnect it clears playerReady and the pending loader.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioCacheService from its binder and loads Audio83616's cache file.
 */
final class Audio83616CacheConnection implements ServiceConnection {
	final Audio83616 activity;

	Audio83616CacheConnection(Audio83616 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast throws ClassCastException unless the binder is a ServiceBinder holding an
		// AudioCacheService.
		activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		activity.playerReady = true;
		activity.cacheService.loadCache("Audio83616_cache.dat");
		Audio83616.secondaryDefaultFalse();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.playerReady = false;
		Audio83616.clearPendingLoader(activity);
		Audio83616.secondaryDefaultFalse();
	}
}
