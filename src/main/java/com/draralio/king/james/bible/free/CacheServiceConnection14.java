/*
 * Keeps Audio83619's cacheService and pending fields in step with the cache service binding:
 * connecting stores the bound service, sets pending, loads the cache file and refreshes position,
 * while disconnecting clears pending and the activity's service state.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding; on connect it loads this screen's cache file named
 * Audio83619_cache.dat.
 */
final class CacheServiceConnection14 implements ServiceConnection {
    final Audio83619 activity;

    CacheServiceConnection14(Audio83619 audio83619) {
        this.activity = audio83619;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService, so the bound
        // service must return those types or this throws ClassCastException.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.pending = true;
        this.activity.cacheService.loadCache("Audio83619_cache.dat");
        Audio83619.getCurrentPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.pending = false;
        Audio83619.clearServiceState(this.activity);
        Audio83619.getCurrentPosition();
    }
}
