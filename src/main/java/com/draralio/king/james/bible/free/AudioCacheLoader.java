/*
 * Runs on the IntentService worker thread, one request at a time: it takes a file name from the
 * intent, decodes that file with AudioCacheMap.read, and broadcasts the result, echoing the file
 * name in every reply.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads a cache index file from the app's private files and broadcasts it back to
 * AudioCacheService. A file that does not exist yet gives an empty index.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.draralio.king.james.bible.free.extra.FILENAME", filename);
        try {
            AudioCacheMap map;
            File file = getFileStreamPath(filename);
            // A missing file counts as a first run, so it yields LOADED with a new empty map.
            if (file.exists()) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
                try {
                    map = AudioCacheMap.read(in);
                } finally {
                    // Closed in finally so the stream is released even when read throws on a
                    // truncated or corrupt file.
                    in.close();
                }
            } else {
                map = new AudioCacheMap();
            }
            result.setAction("com.draralio.king.james.bible.free.AudioCacheLoader.broadcast.LOADED");
            result.putExtra("com.draralio.king.james.bible.free.extra.AUDIO_CACHE", map);
        } catch (IOException e) {
            // ERROR replies carry only the file name and no AUDIO_CACHE extra, so receivers cannot
            // take a map from them.
            result.setAction("com.draralio.king.james.bible.free.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(result);
    }
}
