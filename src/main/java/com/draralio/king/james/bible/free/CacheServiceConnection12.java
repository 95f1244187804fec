/*
 * Tracks the audio cache service binding: on connect it stores the service, marks it ready, loads
 * the cache file Audio83614_cache.dat and refreshes the track display; on disconnect it clears the
 * ready flag, releases the binding through clearCacheBinding and refreshes again.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
		final Audio83614 owner;

		CacheServiceConnection12(Audio83614 owner) {
			this.owner = owner;
		}

		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder service) {
			this.owner.audioCacheService = ((AudioCacheService) ((ServiceBinder) service)
					.getService());
			this.owner.serviceReady = true;
			this.owner.audioCacheService.loadCache("Audio83614_cache.dat");
			Audio83614.updateTrackDisplay();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			this.owner.serviceReady = false;
			Audio83614.clearCacheBinding(this.owner);
			Audio83614.updateTrackDisplay();
	}
	}
