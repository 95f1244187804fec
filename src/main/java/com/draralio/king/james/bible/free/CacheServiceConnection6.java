/*
 * Handles the binding result for the cache service. On connect it stores the service on the shared
 * Audio83669 screen, raises suppressNext and loads the named cache file. On disconnect it lowers
 * suppressNext and drops playlistLoader. Both paths end with the same static access$4800 call.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6
    implements ServiceConnection
{
    final Audio83669 audio;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The cast assumes the binder is a ServiceBinder wrapping an AudioCacheService; any other
        // binder throws ClassCastException.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // The flag is raised before loadCache, so it is already set while the cache file is being
        // loaded.
        audio.suppressNext = true;
        audio.audioCacheService.loadCache("Audio83669_cache.dat");
        Audio83669.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audio.suppressNext = false;
        audio.playlistLoader = null;
        Audio83669.access$4800();
    }

    CacheServiceConnection6(Audio83669 audio)
    {
        this.audio = audio;
    }
}
