/*
 * Binds Audio83637 to its cache service. On connect it stores the service taken from the binder,
 * marks the activity started and loads that activity's cache file; on disconnect it clears started
 * and the cache state. Both paths end with getListPosition.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection24 implements ServiceConnection {
    final Audio83637 activity;

    CacheServiceConnection24(Audio83637 audio83637) {
        this.activity = audio83637;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
        // throws ClassCastException.
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.activity.started = true;
        this.activity.audioCacheService.loadCache("Audio83637_cache.dat");
        Audio83637.getListPosition();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.activity.started = false;
        this.activity.clearCacheState();
        Audio83637.getListPosition();
    }
}
