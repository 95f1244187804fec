/*
 * Connects an Audio83664 screen to its AudioCacheService. On connect it stores the service, sets
 * pendingBind and loads the cache from a fixed file name. On disconnect it clears pendingBind and
 * drops playlistLoader. Both paths end by calling Audio83664.access$4800().
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    CacheServiceConnection4(final Audio83664 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        player.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        // pendingBind is already true while loadCache runs, because it is set first.
        player.pendingBind = true;
    
        // Initialize cache
        player.audioCacheService.loadCache("Audio83664_cache.dat");
    
        Audio83664.access$4800();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        player.pendingBind = false;
        // audioCacheService itself is not cleared on disconnect.
        player.playlistLoader = null;
    
        Audio83664.access$4800();
    }

    final Audio83664 player;
}
