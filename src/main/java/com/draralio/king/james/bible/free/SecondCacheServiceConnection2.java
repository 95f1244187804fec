/*
 * Mirrors the cache service binding into Audio83620: connecting stores the service, sets
 * cacheBound, loads the cache file and refreshes position, while disconnecting clears cacheBound
 * and the activity's service state.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheServiceConnection2 implements ServiceConnection {
    final Audio83620 activity;

    SecondCacheServiceConnection2(Audio83620 audio83620) {
        this.activity = audio83620;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheBound = true;
        // This screen loads its own file name, distinct from the Audio83619_cache.dat loaded for
        // Audio83619.
        this.activity.audioCacheService.loadCache("Audio83620_cache.dat");
        Audio83620.getCurrentPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.cacheBound = false;
        Audio83620.clearServiceState(this.activity);
        Audio83620.getCurrentPosition();
    }
}
