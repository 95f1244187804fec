package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio83662 and loads its cache file as soon as it connects.
 */
final class AudioCacheServiceConnection implements ServiceConnection {
	AudioCacheServiceConnection(Audio83662 audio) {
		this.audio = audio;
	}

	@Override
    public void onServiceConnected(ComponentName className, 
                IBinder service) {
		final ServiceBinder binder = (ServiceBinder) service;
		this.audio.audioCacheService = (AudioCacheService) binder.getService();
		
        // This is needed because there is no callback after calling bindService
		this.audio.serviceFlag = true;
        
		// Initialize the cache
		this.audio.audioCacheService.loadCache("Audio83662_cache.dat");
	}

	@Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected.
		this.audio.serviceFlag = false;
		this.audio.audioHelper = null;
	}

    final Audio83662 audio;
}
