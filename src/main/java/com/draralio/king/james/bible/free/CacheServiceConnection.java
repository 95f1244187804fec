/*
 * Keeps the screen's link to the cache service. On connect it stores the service, sets
 * serviceBindingPending, loads the named cache file and calls the static hook access$4800. On
 * disconnect it clears that flag and playlistLoader, then calls the same hook.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
        implements ServiceConnection
{
    CacheServiceConnection(Audio83654 audio83654)
    {
        audio = audio83654;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceBindingPending = true;
        audio.audioCacheService.loadCache("Audio83654_cache.dat");
        Audio83654.access$4800();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceBindingPending = false;
        audio.playlistLoader = null;
        Audio83654.access$4800();
    }

    final Audio83654 audio;
}
