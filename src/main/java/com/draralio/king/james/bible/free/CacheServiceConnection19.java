package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** connection handler for audio cache service */
final class CacheServiceConnection19 implements ServiceConnection {
	// fields
	final Audio83632 activity;

	// constructor
	CacheServiceConnection19(final Audio83632 activity) {
		this.activity = activity;
	}

	// handle service connection
	@Override
	public final void onServiceConnected(final ComponentName className, 
			final IBinder service) {
		// get the service object
		ServiceBinder binder = (ServiceBinder) service;
		// The cache is loaded as soon as the service binds; the file name is fixed per activity,
		// so the two activities keep separate cache files.
		activity.audioCacheService 
			= (AudioCacheService) binder.getService();
		// set flag
		activity.playerActive = true;
		// load the cache
		activity.audioCacheService.loadCache(
				"Audio83632_cache.dat");
		activity.updateTrackStatus();
	}

	// handle service disconnect
	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// The flag is cleared before onCacheDisconnected so that handler sees the service as gone.
		activity.playerActive = false;
		activity.onCacheDisconnected();
		activity.updateTrackStatus();
	}
}
