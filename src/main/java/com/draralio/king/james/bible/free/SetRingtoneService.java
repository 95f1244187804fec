/*
 * Runs each request on the IntentService worker thread, one at a time, so the copy and the media
 * store calls stay off the main thread. Android Q and later write the track into an entry the
 * media store creates; older versions write a file into the public folder and then register it.
 * Any IOException on either path ends in the ERROR broadcast, and the result intent carries the
 * requested type either way.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a playlist track the ringtone, notification sound or alarm sound: copies the track from the
 * playlist's asset folder to the shared folder for that type, adds it to the media store, sets it
 * with RingtoneManager, then broadcasts RINGTONE_SET (with the type) or ERROR.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a type extra the track becomes the phone ringtone.
        AudioItem item = intent.getParcelableExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER");
        int type = intent.getIntExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);

        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
        try {
            // For folder "psalms" and uri "23.mp3" the asset path is "psalms/23.mp3", the name
            // "psalms_23.mp3" and the extension "mp3".
            String assetPath = folder + "/" + item.getUri();
            // Tracks of different playlists share file names, so the folder goes into the name.
            String name = assetPath.replace('/', '_');
            // With no dot, lastIndexOf gives -1, so the extension is the whole name.
            String extension = name.substring(name.lastIndexOf('.') + 1);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // When MimeTypeMap knows no type for the extension, "audio/" plus the extension is
            // used, for example "audio/mp3".
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "audio/" + extension);
            values.put(MediaStore.Audio.Media.ARTIST, item.getArtist());
            // For the three known types exactly one flag is true; any other type sets all three
            // false yet still files the track under ringtones.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // Opened before anything is written, so that a missing track leaves nothing behind.
            InputStream in = getAssets().open(assetPath);
            Uri uri;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Scoped storage: the media store makes the file, and the track is written into it.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryFor(type));
                    // A pending entry stays hidden from other apps until the copy is done and the
                    // flag is cleared below.
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                    uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    // The media store refusing the entry becomes an ERROR broadcast through the
                    // IOException.
                    if (uri == null) throw new IOException("The media store did not take " + name);
                    OutputStream out = getContentResolver().openOutputStream(uri);
                    if (out == null) throw new IOException("Could not write " + uri);
                    copy(in, out);
                    ContentValues done = new ContentValues();
                    done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    getContentResolver().update(uri, done, null, null);
                } else {
                    // Before Q the file goes straight into the public folder for the type, and its
                    // path and size are put in the values only after the copy, so the size is the
                    // written length.
                    File file = new File(Environment.getExternalStoragePublicDirectory(directoryFor(type)), name);
                    file.getParentFile().mkdirs();
                    copy(in, new FileOutputStream(file));
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.SIZE, file.length());
                    uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                    if (uri == null) throw new IOException("The media store did not take " + file);
                }
            } finally {
                // The asset stream is closed here even when the copy or the insert fails; copy
                // closes only the output.
                in.close();
            }

            // The new media store entry becomes the default sound for the requested type.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result.setAction("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
        } catch (IOException e) {
            result.setAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
        }
        sendBroadcast(result);
    }

    /**
     * Any type other than notification or alarm maps to the ringtones folder.
     */
    private static String directoryFor(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }

    /**
     * Copies the track into the stream and closes the stream.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KiB chunks until read returns -1, writing only the count read each time.
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }
}
