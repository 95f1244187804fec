package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio83663 and loads its own cache file as soon as it connects.
 */
final class PlaylistCacheServiceConnection implements ServiceConnection {
	PlaylistCacheServiceConnection(Audio83663 audio) {
		this.audio = audio;
	}

	@Override
    public void onServiceConnected(ComponentName className, 
                IBinder service) {
		final ServiceBinder binder = (ServiceBinder) service;
		this.audio.cacheService = (AudioCacheService) binder.getService();
		
        // This is needed because there is no callback after calling bindService
		this.audio.cacheServiceBound = true;
        
		// Initialize the cache
		this.audio.cacheService.loadCache("Audio83663_cache.dat");
	}

	@Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected.
		this.audio.cacheServiceBound = false;
		// The cache tasks depend on the service, so they stop when it disconnects.
		this.audio.stopCacheTasks();
	}

    final Audio83663 audio;
}
