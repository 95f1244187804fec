package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for the audio cache service
final class CacheServiceConnection implements ServiceConnection {
    final Audio83651 audio;

    CacheServiceConnection(Audio83651 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder serviceBinder = (ServiceBinder) service;
        this.audio.cacheService = (AudioCacheService) serviceBinder.getService();
        this.audio.isBound = true;
        // The saved cache state is loaded as soon as the service connects, before anything else
        // uses it.
        this.audio.cacheService.load("Audio83651_cache.dat");
        
        Audio83651.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared and access$7800 runs, but cacheService keeps its reference.
        this.audio.isBound = false;
        Audio83651.access$7800(this.audio);
        Audio83651.access$4800();
    }
}
