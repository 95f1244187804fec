package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection25 implements ServiceConnection {
        final Audio83639 audio;

        CacheServiceConnection25(Audio83639 audio) {
                this.audio = audio;
        }

        /**
         * Once the cache service is up, it is marked ready and loads its state from the fixed file
         * name.
         */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audio.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
            audio.serviceReady = true;
            String fileName = "Audio83639_cache.dat";
            audio.cacheService.load(fileName);
            Audio83639.currentTrackId();
        }

        /**
         * On disconnect the cache state held here is cleared, so nothing stale stays on show.
         */
        @Override
        public void onServiceDisconnected(ComponentName className) {
            audio.serviceReady = false;
            audio.clearCacheState();
            Audio83639.currentTrackId();
        }
}
