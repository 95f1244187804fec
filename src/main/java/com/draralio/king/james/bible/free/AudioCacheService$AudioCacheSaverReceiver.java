package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles saver results. Whatever the outcome (saved, cancelled or error), the saving state is
 * cleared and any pending load is started, so a failed save never blocks a file switch.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService serviceIn) {
        super();
        service = serviceIn;
    }

    final AudioCacheService service;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String filename;
        if ("com.draralio.king.james.bible.free.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFilename)) {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFilename = "";
                // This starts the load queued by playAudio. startLoad also clears pending, and the
                // line after clears it again.
                if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                    service.startLoad(service.pendingFilename);
                    service.pendingFilename = "";
                }
            }
        } else if ("com.draralio.king.james.bible.free.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFilename)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFilename = "";
                if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                    service.startLoad(service.pendingFilename);
                    service.pendingFilename = "";
                }
            }
        } else if ("com.draralio.king.james.bible.free.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFilename)) {
                service.broadcastError();
                service.saving = false;
                service.savingFilename = "";
                if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                    service.startLoad(service.pendingFilename);
                    service.pendingFilename = "";
                }
            }
        }
    }

}
