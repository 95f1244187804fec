package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns downloader broadcasts into cache state changes and re-broadcasts them. Only URLs already
 * in the map are touched, so downloads for unknown URLs are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService serviceIn) {
        super();
        service = serviceIn;
    }

    final AudioCacheService service;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String errMessage;
        
        if ("com.draralio.king.james.bible.free.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUrl = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FROM_URI");
            if (fromUrl != null && fromUrl.length() > 0 
                        && service.cacheMap.contains(fromUrl)) 
            {
                String saveFile = intent.getStringExtra("com.draralio.king.james.bible.free.extra.TO_PATH");
                service.cacheMap.setStatus(fromUrl, CacheState.DOWNLOADING);
                service.broadcastDownloading(fromUrl, saveFile);
            }
        }
        // This is a separate if, not an else-if; the actions differ, so at most one branch still
        // runs.
        if ("com.draralio.king.james.bible.free.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUrl = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FROM_URI");
            if (fromUrl != null && fromUrl.length() > 0 
                    && service.cacheMap.contains(fromUrl)) 
            {
                String saveFile = intent.getStringExtra("com.draralio.king.james.bible.free.extra.TO_PATH");
                service.cacheMap.setExists(fromUrl, true);
                service.cacheMap.setStatus(fromUrl, CacheState.DOWNLOADED);
                boolean autoPlay = intent.getBooleanExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
                service.broadcastDownloaded(fromUrl, saveFile, autoPlay);
            }
        } else if ("com.draralio.king.james.bible.free.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUrl = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FROM_URI");
            if (fromUrl != null && fromUrl.length() > 0 
                    && service.cacheMap.contains(fromUrl)) 
            {
                // A cancel changes only the status; nothing is re-broadcast.
                service.cacheMap.setStatus(fromUrl, CacheState.CANCELLED);
            }
        } else if ("com.draralio.king.james.bible.free.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUrl = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FROM_URI");
            if (fromUrl != null && fromUrl.length() > 0 
                    && service.cacheMap.contains(fromUrl)) 
            {
                service.cacheMap.setStatus(fromUrl, CacheState.ERROR);
                errMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                if (errMessage != null && errMessage.length() > 0) {
                    // The error message is passed in as the file argument of broadcastError, so
                    // listeners see it in the FILE extra, not the message extra.
                    service.broadcastError(errMessage);
                } else {
                    service.broadcastError();
                }
            }
        }
    }

}
