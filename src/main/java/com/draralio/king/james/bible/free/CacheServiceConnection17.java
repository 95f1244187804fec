package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Class CacheServiceConnection - Service connection for the cache service
final class CacheServiceConnection17 implements ServiceConnection {

    // The activity
    final Audio83623 host;

    // Constructor
    CacheServiceConnection17(Audio83623 host) {
        this.host = host;
    }
    
    // Called on the main thread when a client is connected to the Service
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        host.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // The ready flag is set before the cache file is opened, so it does not show that opening
        // succeeded.
        host.ringtoneReady = true;
        
        // Open the cache file
        host.audioCacheService.loadCache("Audio83623_cache.dat");
        
        Audio83623.updateElapsedText();
    }
    
    // Called on the main thread when a client is disconnected from the Service
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared first so the host sees the service as gone while it handles the
        // loss.
        host.ringtoneReady = false;
        host.onCacheServiceLost();
        Audio83623.updateElapsedText();
    }
    
}
