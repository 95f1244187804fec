/*
 * Connects an Audio83668 activity to the cache service. On connect it stores the service, sets
 * playbackFlag, loads the activity's own cache file and calls Audio83668.access$4800(). On
 * disconnect it clears playbackFlag, calls onCacheLost and calls access$4800() again.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Handles the connection to the audio cache service. */
final class CacheServiceConnection22
  implements ServiceConnection {
    final Audio83668 audio;

    CacheServiceConnection22(Audio83668 audio) {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(
      final ComponentName name,
      final IBinder service) {
    ServiceBinder binder = (ServiceBinder) service;
    this.audio.audioCacheService = (AudioCacheService) binder.getService();
    this.audio.playbackFlag = true;
    // loadCache is called through the field assigned two lines above, so that assignment has to
    // come first.
    this.audio.audioCacheService.loadCache("Audio83668_cache.dat");
    Audio83668.access$4800();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    this.audio.playbackFlag = false;
    Audio83668.onCacheLost(this.audio);
    Audio83668.access$4800();
  }
}
