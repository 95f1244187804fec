/*
 * Links an Audio83672 screen to its cache service. On connect it stores the service, sets
 * cacheServiceBound, loads the cache from a named file and calls Audio83672.access$4800. On
 * disconnect it clears the bound flag and pendingLoadTask before the same call.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * CacheServiceConnection — handles cache service connection.
 */
final class CacheServiceConnection8 implements ServiceConnection
{
    final Audio83672 audio;

    CacheServiceConnection8(Audio83672 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        // The cast requires the IBinder to be a ServiceBinder whose getService returns an
        // AudioCacheService.
        final ServiceBinder binder = (ServiceBinder) iBinder;
        audio.cacheService = (AudioCacheService) binder.getService();
        audio.cacheServiceBound = true;

        // Load cache data from file
        audio.cacheService.loadCache("Audio83672_cache.dat");

        Audio83672.access$4800();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        // cacheService itself is not nulled, so code that reads it must check cacheServiceBound.
        audio.cacheServiceBound = false;

        // Handle cache service loss
        audio.pendingLoadTask = null;

        Audio83672.access$4800();
    }
}
