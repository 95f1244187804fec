/*
 * Keeps the Audio83630 activity in step with the cache service binding. A connect stores the
 * service, sets cacheServiceBound and loads that activity's own cache file, while a disconnect
 * clears the flag and the cache state; both end with getPlaylistId.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection implementation that binds the cache service.
 */
final class AltCacheServiceConnection implements ServiceConnection {
    final Audio83630 activity;
    
    AltCacheServiceConnection(Audio83630 audio) {
        activity = audio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder that holds an AudioCacheService, or these casts throw
        // ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        activity.cacheServiceBound = true;
        // Set the cache file name
        activity.cacheService.loadCache("Audio83630_cache.dat");
        activity.getPlaylistId();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        Audio83630.clearCacheState(activity);
        activity.getPlaylistId();
    }
}
