/*
 * Connects the activity to the audio cache service. On connect it casts the binder to
 * ServiceBinder, stores the service on the activity, marks it bound and has the service load its
 * cache file.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for the audio cache service
final class Audio83651CacheConnection implements ServiceConnection {
    final Audio83651 audio;

    Audio83651CacheConnection(Audio83651 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder serviceBinder = (ServiceBinder) service;
        this.audio.cacheService = (AudioCacheService) serviceBinder.getService();
        this.audio.isBound = true;
        // The cache file name is fixed, so every connection loads the same file.
        this.audio.cacheService.loadCache("Audio83651_cache.dat");
        
        Audio83651.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag and playlistLoader are cleared, but cacheService keeps its reference.
        this.audio.isBound = false;
        this.audio.playlistLoader = null;
        Audio83651.access$4800();
    }
}
