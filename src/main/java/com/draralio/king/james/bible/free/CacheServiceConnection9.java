/*
 * Binds an activity to the cache service. On connect it stores the service, marks it bound, loads
 * the cache file and refreshes the cached-file count. On disconnect it clears the bound flag, runs
 * an activity cleanup step and refreshes the count.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9
    implements ServiceConnection
{

    final Audio83673 audio;

    CacheServiceConnection9(Audio83673 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other type
        // throws ClassCastException here.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.loadCache("Audio83673_cache.dat");
        Audio83673.updateNumCachedFiles();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheServiceBound = false;
        Audio83673.access$7800(audio);
        Audio83673.updateNumCachedFiles();
    }
}
