/*
 * Binds the cache service to an Audio83618 activity. On connect it stores the service, raises
 * hasPendingSetup and loads the cache file. On disconnect it lowers the flag and clears cache
 * state. Both paths end by calling getSavedTrackIndex.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
    final Audio83618 audioActivity;

    CacheServiceConnection13(Audio83618 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; otherwise
        // these casts throw ClassCastException.
        audioActivity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audioActivity.hasPendingSetup = true;
        audioActivity.cacheService.loadCache("Audio83618_cache.dat");
        Audio83618.getSavedTrackIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audioActivity.hasPendingSetup = false;
        Audio83618.clearCacheState(audioActivity);
        Audio83618.getSavedTrackIndex();
    }
}
