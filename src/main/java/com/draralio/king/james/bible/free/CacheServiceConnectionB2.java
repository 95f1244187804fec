/*
 * Ties Audio83638 to the cache service: connecting stores the service from the binder, sets
 * trackInfoLoading and loads the cache file named for this activity, while disconnecting clears
 * the flag and drops metadataFetcher; each path ends with showCurrentTrack.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB2 implements ServiceConnection {
    final Audio83638 activity;

    CacheServiceConnectionB2(Audio83638 audio83638) {
        this.activity = audio83638;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.activity.trackInfoLoading = true;
        this.activity.audioCacheService.loadCache("Audio83638_cache.dat");
        Audio83638.showCurrentTrack();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.activity.trackInfoLoading = false;
        this.activity.metadataFetcher = null;
        Audio83638.showCurrentTrack();
    }
}
