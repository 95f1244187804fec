/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it bound,
 * loads the cache from Audio83621_cache.dat and calls access$4800; on disconnect it clears the
 * bound flag and calls access$7800 and access$4800.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    final class CacheServiceConnection15 implements ServiceConnection {
        final Audio83621 activity;

        CacheServiceConnection15(final Audio83621 activity) {
            this.activity = activity;
        }

        @Override
        public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
            activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
            activity.serviceBound = true;
            activity.audioCacheService.loadCache("Audio83621_cache.dat");
            Audio83621.access$4800();
        }

        @Override
        public final void onServiceDisconnected(final ComponentName componentName) {
            activity.serviceBound = false;
            Audio83621.access$7800(activity);
            Audio83621.access$4800();
        }
    }
