/*
 * Follows the cache service binding of the Audio83671 screen: connect sets cacheBound and loads
 * that screen's cache file, disconnect clears cacheBound and drops playlistLoadTask, and both end
 * in Audio83671.access$4800().
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheServiceConnection implements ServiceConnection {
    final Audio83671 audio;

    SecondCacheServiceConnection(Audio83671 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        /* Called when AudioCacheService connects. Stores the service and
         * loads the cache file "Audio83671_cache.dat". */
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheBound = true;
        
        this.audio.cacheService.loadCache("Audio83671_cache.dat");
        Audio83671.access$4800();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        /* Called when AudioCacheService disconnects. */
    	this.audio.cacheBound = false;
    	// Only the reference is cleared; no call is made on the task itself.
    	this.audio.playlistLoadTask = null;
        Audio83671.access$4800();
    }
}
