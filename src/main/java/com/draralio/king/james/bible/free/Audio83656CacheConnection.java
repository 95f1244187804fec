/*
 * Stores the bound AudioCacheService on Audio83656, sets serviceBound2 and loads that activity's
 * cache from "Audio83656_cache.dat". On disconnect the flag is cleared and playlistHelper is
 * dropped.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioCacheService from its binder and points it at Audio83656's cache file.
 */
final class Audio83656CacheConnection implements ServiceConnection {
	final Audio83656 activity;

	Audio83656CacheConnection(Audio83656 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.serviceBound2 = true;
		// Loading runs on each connect, so a rebinding after onServiceDisconnected reads the file
		// again.
		activity.audioCacheService.loadCache("Audio83656_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound2 = false;
		activity.playlistHelper = null;
	}
}
