/*
 * Stores the bound cache service in the Audio83660 activity, sets cacheServiceBound, loads
 * "Audio83660_cache.dat" and calls Audio83660.updateCacheStatus(). On disconnect it clears the
 * flag, calls onCacheServiceLost and then updates the cache status.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection implements ServiceConnection {

  final Audio83660 activity;

  SecondaryCacheServiceConnection(final Audio83660 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder binder) {
    this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    this.activity.cacheServiceBound = true;
    // Loads through the field, so this must follow the assignment.
    this.activity.cacheService.loadCache("Audio83660_cache.dat");
    Audio83660.updateCacheStatus();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    this.activity.cacheServiceBound = false;
    this.activity.onCacheServiceLost();
    Audio83660.updateCacheStatus();
  }
}
