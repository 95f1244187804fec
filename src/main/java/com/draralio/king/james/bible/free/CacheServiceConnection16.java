/*
 * Tracks the binding to the audio cache service. On connect it stores the service, loads the cache
 * from Audio83622_cache.dat and refreshes the cache status; on disconnect it clears the bound
 * flag.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16 implements ServiceConnection
 {

    CacheServiceConnection16(Audio83622 audio)
    {
        activity = audio;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.audioCacheService.loadCache("Audio83622_cache.dat");
        Audio83622.updateCacheStatus();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceBound = false;
        // The flag is cleared before onCacheDisconnected runs, so that handler already sees the
        // service as unbound.
        Audio83622.onCacheDisconnected(activity);
        Audio83622.updateCacheStatus();
    }

    final Audio83622 activity;
}
