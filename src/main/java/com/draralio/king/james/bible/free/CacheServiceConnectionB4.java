/*
 * Receives the binding to the audio cache service for Audio83650. On connect it stores the
 * service, marks it bound, loads the cache file named for this activity and calls access$4800. On
 * disconnect it clears cacheBound and infoTask and calls access$4800 again.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB4 implements ServiceConnection {
   final Audio83650 activity;

   CacheServiceConnectionB4(Audio83650 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder; any other binder ends in a ClassCastException.
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheBound = true;
      this.activity.audioCacheService.loadCache("Audio83650_cache.dat");
      Audio83650.access$4800();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheBound = false;
      this.activity.infoTask = null;
      Audio83650.access$4800();
   }
}
