/*
 * Tracks the binding to the cache service for an Audio83625 activity. On connect it stores the
 * service, marks it ready and loads the cache file before refreshing the notification; on
 * disconnect it clears the ready flag and the service references, then refreshes the notification
 * again.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection2 implements ServiceConnection {
    final Audio83625 audio;
    AudioCacheServiceConnection2(Audio83625 activity) { audio = activity; }
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.serviceReady = true;
        audio.cacheService.loadCache("Audio83625_cache.dat");
        Audio83625.updateNotification();
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceReady = false;
        Audio83625.clearServiceRefs(audio);
        Audio83625.updateNotification();
    }
}
