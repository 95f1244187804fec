/*
 * Connects the Audio83666 activity to the audio cache service. On connect it stores the service,
 * sets playerReady, loads this activity's cache file and calls access$4800. On disconnect it
 * clears playerReady and itemLoader and calls access$4800 again.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83666CacheConnection implements ServiceConnection
{
    final Audio83666 audio;
    
    Audio83666CacheConnection(final Audio83666 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.audio.audioCache = (AudioCacheService) ((ServiceBinder)binder).getService();
        this.audio.playerReady = true;
        this.audio.audioCache.loadCache("Audio83666_cache.dat");
        Audio83666.access$4800();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.audio.playerReady = false;
        this.audio.itemLoader = null;
        Audio83666.access$4800();
    }
}
