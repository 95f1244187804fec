/*
 * Follows the cache service binding of the Audio83670 screen: connect sets wasPlaying and loads
 * the screen's own cache file, disconnect clears wasPlaying and playlistHelper, and both end in
 * Audio83670.access$4800().
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Audio83670 audio;

    CacheServiceConnection7(Audio83670 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        /* Called when AudioCacheService connects. Stores the service and
         * loads the cache file "Audio83670_cache.dat". */
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.wasPlaying = true;
        
        // loadCache runs only after cacheService is assigned, because it is called through that
        // field.
        this.audio.cacheService.loadCache("Audio83670_cache.dat");
        Audio83670.access$4800();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        /* Called when AudioCacheService disconnects. */
        this.audio.wasPlaying = false;
        this.audio.playlistHelper = null;
        Audio83670.access$4800();
    }
}
