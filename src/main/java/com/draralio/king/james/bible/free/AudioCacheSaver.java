/*
 * Takes the map and file name from the intent and encodes the map with write into a .tmp file. It
 * then renames that file over the real one and broadcasts SAVED. Any IOException deletes the
 * temporary file and broadcasts ERROR.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache index that AudioCacheService hands over to the app's private files, through a
 * temporary file so that a failed write leaves the old index in place, and reports SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.draralio.king.james.bible.free.extra.AUDIO_CACHE");
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.draralio.king.james.bible.free.extra.FILENAME", filename);
        String tempName = filename + ".tmp";
        try {
            DataOutputStream out = new DataOutputStream(
                    new BufferedOutputStream(openFileOutput(tempName, Context.MODE_PRIVATE)));
            try {
                map.write(out);
            } finally {
                // Closing flushes the buffer, so it must finish before the rename or the renamed
                // file could be incomplete.
                out.close();
            }
            // renameTo returns false instead of throwing, so a failure is turned into an
            // IOException and shares the cleanup path.
            if (!getFileStreamPath(tempName).renameTo(getFileStreamPath(filename))) {
                throw new IOException("Could not replace " + filename);
            }
            result.setAction("com.draralio.king.james.bible.free.AudioCacheSaver.broadcast.SAVED");
        } catch (IOException e) {
            // Removes a partial or unrenamed temporary file.
            deleteFile(tempName);
            result.setAction("com.draralio.king.james.bible.free.AudioCacheSaver.broadcast.ERROR");
        }
        sendBroadcast(result);
    }
}
