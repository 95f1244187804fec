/*
 * Tracks the activity's binding to the audio cache service. On connect it stores the service,
 * marks it bound, loads the cache file "Audio83640_cache.dat" and refreshes the options menu; on
 * disconnect it clears the bound flag and playlistTask and refreshes the menu again.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26 implements ServiceConnection
{
    final Audio83640 activity;

    CacheServiceConnection26(Audio83640 activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheServiceBound = true;
        // The load runs on every connection callback, before the menu refresh.
        this.activity.cacheService.loadCache("Audio83640_cache.dat");

        Audio83640.ensureOptionsMenuOK();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        this.activity.cacheServiceBound = false;
        this.activity.playlistTask = null;
        Audio83640.ensureOptionsMenuOK();
    }

}
