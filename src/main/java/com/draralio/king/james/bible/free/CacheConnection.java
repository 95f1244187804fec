/*
 * Binds the activity to the cache service. On connect it takes the service from the ServiceBinder,
 * sets serviceStarting and loads the cache file. On disconnect it clears that flag and the
 * playlist metadata, and both paths then call Audio83676.access$4800.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
   final Audio83676 activity;

   CacheConnection(Audio83676 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
      // throw.
      AudioCacheService service = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheService=service;
      this.activity.serviceStarting=true;
      this.activity.cacheService.loadCache("Audio83676_cache.dat");
      Audio83676.access$4800();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.serviceStarting=false;
      this.activity.playlistMetadata = null;
      Audio83676.access$4800();
   }
}
