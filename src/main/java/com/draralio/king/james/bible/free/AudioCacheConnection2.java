/*
 * Binds Audio83642 to an AudioCacheService. On connect it stores the service from the
 * ServiceBinder, sets mCacheAvailable and loads the Audio83642_cache.dat backing file. On
 * disconnect it clears mCacheAvailable and calls clearLoader on the activity.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection2 implements ServiceConnection {
    final Audio83642 audio;

	AudioCacheConnection2(Audio83642 audio) {
		this.audio = audio;
	}
	@Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
    	// Called when the connection is made
        audio.mCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        audio.mCacheAvailable = true;
    	// set up backing file
        audio.mCacheService.loadCache("Audio83642_cache.dat");
    	
        Audio83642.isVerboseLogging();
    }
    @Override
    public final void onServiceDisconnected(ComponentName className) {
    	// Called when the service disconnects
        audio.mCacheAvailable = false;
		// Called after mCacheAvailable is false, so the loader is cleared while the cache already
		// reads as unavailable.
		Audio83642.clearLoader(audio);

        Audio83642.isVerboseLogging();
    }
};
