/*
 * Handles the cache service binding for Audio83675. On connect it stores the service, sets
 * serviceBoundFlag and loads the player's own cache file. On disconnect it clears the flag and
 * pendingLoader. Both paths then call Audio83675.access$4800().
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Cache service connection
final class CacheServiceBinding implements ServiceConnection {

    final Audio83675 player;

    CacheServiceBinding(Audio83675 p) {
        player = p;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        player.audioCacheService = (AudioCacheService) binder.getService();
        player.serviceBoundFlag = true;
        
        // This must run after audioCacheService is assigned, because the load goes through that
        // field.
        player.audioCacheService.loadCache("Audio83675_cache.dat");
        Audio83675.access$4800();
    }

    public final void onServiceDisconnected(ComponentName name) {
        player.serviceBoundFlag = false;
        player.pendingLoader = null;
        Audio83675.access$4800();
    }
}
