package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** connection handler for audio cache service */
final class SecondaryCacheServiceConnection2 implements ServiceConnection {
	// fields
	final Audio83633 activity;

	// constructor
	SecondaryCacheServiceConnection2(final Audio83633 activity) {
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
		activity.audioCacheService = (AudioCacheService) binder.getService();
		// set flag
		activity.playerConnected = true;
		// load the cache
		activity.audioCacheService.loadCache(
				"Audio83633_cache.dat");
		Audio83633.alwaysFalseToo();
	}

	// handle service disconnect
	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// The flag is cleared before onCacheDisconnected so that handler sees the service as gone.
		activity.playerConnected = false;
		Audio83633.clearPlaylistTask(activity);
		Audio83633.alwaysFalseToo();
	}
}
