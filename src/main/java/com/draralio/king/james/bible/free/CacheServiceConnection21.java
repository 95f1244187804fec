/*
 * Links Audio83636 to AudioCacheService. On connect it stores the service, marks it ready and
 * loads the cache from a fixed file name. On disconnect it clears the ready flag and
 * playlistLoader.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection21 implements ServiceConnection
{
    final Audio83636 activity;

    CacheServiceConnection21(Audio83636 audio83636)
    {
        super();
        activity = audio83636;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder, otherwise this cast throws ClassCastException.
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.serviceReady = true;
        activity.cacheService.loadCache("Audio83636_cache.dat");
        Audio83636.access$4800();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceReady = false;
        activity.playlistLoader = null;
        Audio83636.access$4800();
    }
}
