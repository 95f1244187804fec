package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles loader results; a result is accepted only when it names the file currently loading, so
 * stale replies are ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService serviceIn) {
        super();
        service = serviceIn;
    }

    final AudioCacheService service;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String filename;
        
        if ("com.draralio.king.james.bible.free.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFilename)) {
                service.loadedFilename = filename;
                // The loaded map replaces the current one outright; any changes since the last
                // save are dropped.
                service.cacheMap = (AudioCacheMap)intent.getParcelableExtra("com.draralio.king.james.bible.free.extra.AUDIO_CACHE");
                if (filename.equals(service.pendingFilename)) {
                    service.pendingFilename = "";
                }
                // The new map gets a listener of its own, replacing the one set in onCreate.
                service.cacheMap.setListener(new ServiceCacheListener(service));
                service.broadcastLoaded(filename);
                // The state is cleared last, after the LOADED broadcast has gone out.
                service.loading = false;
                service.loadingFilename = "";
            }
        } else if ("com.draralio.king.james.bible.free.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFilename)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFilename = "";
            }
        } else if ("com.draralio.king.james.bible.free.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFilename)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFilename = "";
            }
        }
    }

}
