/*
 * Links the host activity to the audio cache service. On connect it takes the service from the
 * binder, sets ringtoneReady and loads the host's own cache file. On disconnect it clears
 * ringtoneReady and calls onCacheServiceLost. Both paths then call the static
 * currentPlaybackIndex.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {

    final Audio83624 host;
        
    CacheServiceConnectionB(Audio83624 host) {
        this.host = host;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        host.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        host.ringtoneReady = true;
        
        host.cacheService.loadCache("Audio83624_cache.dat");
        Audio83624.currentPlaybackIndex();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        host.ringtoneReady = false;
        host.onCacheServiceLost();
        Audio83624.currentPlaybackIndex();
    }
    
}
