/*
 * Binding callback for Audio83613's cache service. On connect it stores the service, marks it
 * bound, loads that screen's cache file and refreshes cache state. On disconnect it clears the
 * bound flag and the playlist task, then refreshes the cache state again.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioCacheService from its binder and loads Audio83613's cache file. (Does the same
 * as CacheServiceConnection12 for Audio83614.)
 */
final class Audio83613CacheConnection implements ServiceConnection {
		final Audio83613 owner;

		Audio83613CacheConnection(Audio83613 owner) {
			this.owner = owner;
		}

		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder service) {
			this.owner.audioCacheService = ((AudioCacheService) ((ServiceBinder) service)
					.getService());
			this.owner.audioCacheBound = true;
			this.owner.audioCacheService.loadCache("Audio83613_cache.dat");
			Audio83613.updateCacheState();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			this.owner.audioCacheBound = false;
			Audio83613.clearPlaylistTask(this.owner);
			Audio83613.updateCacheState();
		}
	}
