/*
 * Stores the bound cache service in the activity and sets serviceFlag, then loads the cache file
 * "Audio83659_cache.dat" and calls Audio83659.access$4800(). On disconnect it clears serviceFlag
 * and playlistLoader and calls the same static method.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {

  final Audio83659 activity;

  CacheServiceConnection3(final Audio83659 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder binder) {
    this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    this.activity.serviceFlag = true;
    // Loads through the field, so this has to follow the assignment above.
    this.activity.audioCacheService.loadCache("Audio83659_cache.dat");
    Audio83659.access$4800();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    this.activity.serviceFlag = false;
    this.activity.playlistLoader = null;
    Audio83659.access$4800();
  }
}
