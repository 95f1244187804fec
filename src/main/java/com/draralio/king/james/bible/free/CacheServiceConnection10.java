/*
 * Handles the cache service binding for Audio83674. On connect it stores the service, sets
 * playerReady and loads the player's own cache file. On disconnect it clears playerReady and
 * activeTask. Both paths then call Audio83674.access$4800().
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Cache service connection
final class CacheServiceConnection10 implements ServiceConnection {

    final Audio83674 player;

    CacheServiceConnection10(Audio83674 p) {
        player = p;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        player.audioCacheService = (AudioCacheService) binder.getService();
        player.playerReady = true;
        
        // This has to follow the assignment above, since the load is called through
        // player.audioCacheService.
        player.audioCacheService.loadCache("Audio83674_cache.dat");
        Audio83674.access$4800();
    }

    public final void onServiceDisconnected(ComponentName name) {
        player.playerReady = false;
        player.activeTask = null;
        Audio83674.access$4800();
    }
}
