/*
 * Binds the cache service for an Audio83646 screen. On connect it stores the service, sets
 * cacheAvailable and loads this screen's cache file. On disconnect it clears cacheAvailable and
 * playlistLoader.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection29
    implements ServiceConnection
{
  CacheServiceConnection29(Audio83646 activity)
  {
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder, or this cast throws ClassCastException.
    activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    activity.cacheAvailable = true;
    activity.cacheService.loadCache("Audio83646_cache.dat");
    Audio83646.access$4800();
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    activity.cacheAvailable = false;
    activity.playlistLoader = null;
    Audio83646.access$4800();
  }

  final Audio83646 activity;
}
