/*
 * Binds Audio83641 to an AudioCacheService. On connect it stores the service from the
 * ServiceBinder, marks the cache active and loads the Audio83641_cache.dat backing file. On
 * disconnect it clears active and calls Audio83641.access$7800 on the activity.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {
	final Audio83641 audio;
	
	AudioCacheConnection(Audio83641 audio) {
		this.audio = audio;
	}
	@Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
    	// Called when the connection is made
    	audio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
    	audio.active = true;
    	// set up backing file
    	audio.audioCacheService.loadCache("Audio83641_cache.dat");
    	
        Audio83641.access$4800();
    }
    @Override
    public final void onServiceDisconnected(ComponentName className) {
    	// Called when the service disconnects
    	audio.active = false;
		// Runs after active is set to false, so the activity already sees the cache as unavailable
		// when this call happens.
		Audio83641.access$7800(audio);

        Audio83641.access$4800();
    }
};
