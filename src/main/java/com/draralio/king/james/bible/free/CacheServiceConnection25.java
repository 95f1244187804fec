/*
 * Binds Audio83639 to its cache service. On connect it stores the service, marks it bound and
 * loads the cache from Audio83639_cache.dat. On disconnect it marks the service unbound and clears
 * the pending download.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection25 implements ServiceConnection {
        final Audio83639 audio;

        CacheServiceConnection25(Audio83639 audio) {
                this.audio = audio;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts
            // throw ClassCastException.
            audio.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
            audio.cacheServiceBound = true;
            String fileName = "Audio83639_cache.dat";
            audio.cacheService.loadCache(fileName);
            Audio83639.otherFalseConstant();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            audio.cacheServiceBound = false;
            Audio83639.clearPendingDownload(audio);
            Audio83639.otherFalseConstant();
        }
}
