/*
 * CANCEL requests are seen twice: onStartCommand runs on the main thread as soon as one arrives
 * and flags the URL, while onHandleIntent runs queued intents one at a time on the service's
 * worker thread. A running copy loop polls the flag, so it can stop mid-download. Every download
 * request ends in exactly one broadcast after DOWNLOADING, or only DOWNLOADED when an existing
 * target is kept.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a URL to a file, one request at a time, and reports DOWNLOADING, then DOWNLOADED,
 * CANCELLED or ERROR. The data goes to a ".part" file that is renamed when complete, so a file at
 * the target path is always whole. Without OVERWRITE an existing target counts as downloaded.
 */
public class FileDownloader extends IntentService {
    /**
     * A CANCEL intent names its URL in the FROM_URI extra.
     */
    private static final String CANCEL = "com.draralio.king.james.bible.free.FileDownloader.action.CANCEL";

    /** URLs whose download is to stop; set on arrival of CANCEL, cleared when CANCEL is handled. */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The cancel flag is set at once, while a download may still be running; the CANCEL
        // intent itself is queued behind it and clears the flag again.
        if (intent != null && CANCEL.equals(intent.getAction())) {
            String url = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FROM_URI");
            cancelled.add(url);
        }
        // Every intent, CANCEL included, still goes to the worker queue.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FROM_URI");
        if (CANCEL.equals(intent.getAction())) {
            cancelled.remove(url);
            return;
        }
        String toPath = intent.getStringExtra("com.draralio.king.james.bible.free.extra.TO_PATH");
        String accept = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ACCEPT_HEADER");
        boolean autoPlay = intent.getBooleanExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
        boolean overwrite = intent.getBooleanExtra("com.draralio.king.james.bible.free.extra.OVERWRITE", false);
        ArrayList<String> badMimes = intent.getStringArrayListExtra(
                "com.draralio.king.james.bible.free.extra.UNACCEPTABLE_MIME_TYPES");

        File target = new File(toPath);
        if (!overwrite && target.exists()) {
            broadcast("DOWNLOADED", url, toPath, autoPlay, null);
            return;
        }
        broadcast("DOWNLOADING", url, toPath, autoPlay, null);
        File part = new File(toPath + ".part");
        try {
            URLConnection connection = new URL(url).openConnection();
            if (accept != null) connection.setRequestProperty("Accept", accept);
            // Timeouts are 15 s to connect and 30 s per read; a timeout is an IOException and so
            // ends as ERROR.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try {
                if (connection instanceof HttpURLConnection) {
                    // Any status but 200, other 2xx codes included, becomes ERROR with a message
                    // such as "Server replied 404".
                    int code = ((HttpURLConnection) connection).getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("Server replied " + code);
                    }
                }
                String type = connection.getContentType();
                if (type != null) {
                    // Parameters are cut off, so "audio/mpeg; charset=x" is checked as
                    // "audio/mpeg".
                    String mime = type.split(";")[0].trim();
                    if (badMimes.contains(mime)) throw new IOException("Not an audio file: " + mime);
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        // The flag is checked once per 8192-byte chunk, after the read, so the
                        // chunk just read is dropped when a cancel has arrived.
                        if (cancelled.contains(url)) break;
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
            }
            // Checked again after the loop, so a cancel that arrives after the last chunk still
            // ends as CANCELLED; the flag stays set until the queued CANCEL intent is handled.
            if (cancelled.contains(url)) {
                part.delete();
                broadcast("CANCELLED", url, toPath, autoPlay, null);
                return;
            }
            // File.renameTo may not replace an existing file on every platform, so the old target
            // goes first; it only exists here with OVERWRITE.
            if (target.exists()) target.delete();
            if (!part.renameTo(target)) throw new IOException("Could not write " + toPath);
            broadcast("DOWNLOADED", url, toPath, autoPlay, null);
        } catch (IOException e) {
            part.delete();
            // The exception's message, or its toString when it has none, becomes ERROR_MESSAGE.
            broadcast("ERROR", url, toPath, autoPlay, e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private void broadcast(String what, String url, String toPath, boolean autoPlay, String errorMessage) {
        // The action is the prefix plus the state, e.g. "...FileDownloader.broadcast.DOWNLOADED".
        Intent intent = new Intent("com.draralio.king.james.bible.free.FileDownloader.broadcast." + what);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", url);
        intent.putExtra("com.draralio.king.james.bible.free.extra.TO_PATH", toPath);
        intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", autoPlay);
        // Only ERROR broadcasts carry ERROR_MESSAGE.
        if (errorMessage != null) {
            intent.putExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE", errorMessage);
        }
        sendBroadcast(intent);
    }
}
