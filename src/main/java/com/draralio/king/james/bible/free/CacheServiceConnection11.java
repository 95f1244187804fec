/*
 * Holds the Audio83612 screen it serves. Connecting stores the service on that screen and loads
 * its cache file before Audio83612.access$4800 runs. Disconnecting passes the screen to
 * Audio83612.access$7800 and then also calls access$4800.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioCacheService from its binder and points it at this screen's cache file.
 */
final class CacheServiceConnection11 implements ServiceConnection {
   final Audio83612 audio;

   CacheServiceConnection11(Audio83612 audio) {
      this.audio = audio;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder binder) {
      audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      audio.cacheService.loadCache("Audio83612_cache.dat");
      Audio83612.access$4800();
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      Audio83612.access$7800(audio);
      Audio83612.access$4800();
   }
}
