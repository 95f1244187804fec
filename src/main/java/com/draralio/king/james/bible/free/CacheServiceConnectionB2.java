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
        this.activity.started = true;
        this.activity.audioCacheService.loadCache("Audio83638_cache.dat");
        Audio83638.getListPosition();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // On unbind the cached state is cleared, so later code does not read stale entries.
        this.activity.started = false;
        this.activity.clearCacheState();
        Audio83638.getListPosition();
    }
}
