/*
 * Receives the binding to the audio cache service for Audio83649. On connect it stores the
 * service, marks it bound, loads the cache file named for this activity and requests a cache
 * status update. On disconnect it clears the bound flag, calls resetCacheBinding and requests the
 * update again.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection31 implements ServiceConnection {
   final Audio83649 activity;

   CacheServiceConnection31(Audio83649 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder; any other binder ends in a ClassCastException.
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheBound = true;
      this.activity.audioCacheService.loadCache("Audio83649_cache.dat");
      Audio83649.updateCacheStatus();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheBound = false;
      this.activity.resetCacheBinding();
      Audio83649.updateCacheStatus();
   }
}
