/*
 * Binds the Audio83665 activity to the audio cache service. On connect it stores the service,
 * marks the connection live, loads the cache file and refreshes cache state. On disconnect it
 * clears that state and refreshes again.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83665CacheConnection implements ServiceConnection
{
    final Audio83665 audio;
    
    Audio83665CacheConnection(final Audio83665 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
        this.audio.serviceConnected = true;
        // The cache is loaded from a file name fixed to this activity.
        this.audio.audioCacheService.loadCache("Audio83665_cache.dat");
        Audio83665.refreshCacheState();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.audio.serviceConnected = false;
        Audio83665.clearCacheState(this.audio);
        Audio83665.refreshCacheState();
    }
}
