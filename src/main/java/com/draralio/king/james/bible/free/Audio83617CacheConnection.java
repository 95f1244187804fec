/*
 * Connects Audio83617 to AudioCacheService. Connecting stores the service, sets hasPendingSetup
 * and loads this screen's cache file; disconnecting clears that flag and the metadata request.
 * Both paths end with Audio83617.updateCacheState.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioCacheService from its binder and loads Audio83617's cache file.
 */
final class Audio83617CacheConnection implements ServiceConnection {
    final Audio83617 audioActivity;

    Audio83617CacheConnection(Audio83617 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast throws ClassCastException unless the binder is a ServiceBinder holding an
        // AudioCacheService.
        audioActivity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audioActivity.hasPendingSetup = true;
        audioActivity.cacheService.loadCache("Audio83617_cache.dat");
        Audio83617.updateCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audioActivity.hasPendingSetup = false;
        Audio83617.clearMetadataRequest(audioActivity);
        Audio83617.updateCacheState();
    }
}
