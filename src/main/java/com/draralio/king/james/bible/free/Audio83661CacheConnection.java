/*
 * Connects Audio83661 to the audio cache service. Once bound, it stores the service on the
 * activity, marks it ready and loads the cache index file. When the connection is lost, it clears
 * the ready flag and the activity's playlist loader.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioCacheService from its binder and loads Audio83661's cache index.
 */
final class Audio83661CacheConnection implements ServiceConnection {
	final Audio83661 activity;

	Audio83661CacheConnection(Audio83661 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.serviceReady = true;
		activity.audioCacheService.loadCache("Audio83661_cache.dat");
		Audio83661.verboseLogging();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceReady = false;
		Audio83661.clearPlaylistLoader(activity);
		Audio83661.verboseLogging();
	}
}
