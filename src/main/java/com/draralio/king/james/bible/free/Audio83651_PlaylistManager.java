/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a saved playlist, EXPAND
 * builds a fuller one from string-array resources, and SAVE writes the current one. Each step
 * records a PlaylistStatus in shared preferences and reports its outcome by broadcast. The parsed
 * or expanded playlist is kept in a static field, which the EXPAND and SAVE actions and outside
 * callers read. CANCEL is acted on in onStartCommand on the main thread while earlier work may
 * still run, so the flag and the active store or expander are volatile. Static helpers read the
 * stored status for any other component.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists in a background service
 */
public class Audio83651_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each service instance; LOAD and EXPAND replace it before broadcasting
     * success, while EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;
    /**
     * Written by onStartCommand on the main thread and read on the worker thread in
     * onHandleIntent, so it is volatile for visibility.
     */
    private volatile boolean cancelled;
    /**
     * Holds the store of the current load or save, so that onDestroy and CANCEL can mark it
     * CANCELLED while it runs.
     */
    private volatile PlaylistFileStore fileStore;
    /**
     * Holds the expander of the current EXPAND, so that onDestroy and CANCEL can cancel it from
     * the main thread.
     */
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last value passed to setStatus; broadcastError and onDestroy read it
     * rather than the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio83651_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio83651_PlaylistManager");
    }

    /**
     * May be null until a load or expand succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the parsed playlist or null, leaving the status as FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING; on cancel it leaves the status untouched.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        // A new store for each load replaces the field, so a cancel reaches this load and not an
        // earlier one.
        this.fileStore = new PlaylistFileStore();
        if(fileStore != null) {
            try {
                // The clock is read before the file, so the time spent loading counts toward the
                // age.
                long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                // A failure while reading the timestamp is reported as ERROR_LOADING; a cancel
                // returns without setting a status, and the caller reports it.
                if(fileStore.isCancelled() || fileStore.isFailed()) {
                    if(fileStore.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // With the default maxAge of 86400000 ms (one day), a timestamp 90000000 ms old is
                // STALE, and so is a future timestamp (negative age); a maxAge of 0 or below turns
                // the age check off.
                long age = now - fileStore.timestamp;
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    // Playlist is too old
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Playlist is recent enough - parse it
                    result = fileStore.getPlaylist(this);
                    // FRESH is set even if getPlaylist returned null.
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // No playlist found
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Could not read playlist
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Works from any ContextWrapper without a running service; if no STATUS key exists the result
     * is UNKNOWN, and a stored name that matches no constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // Must use the same preferences name and key as setStatus, or the two never meet.
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.draralio.king.james.bible.free.Audio83651.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null) {
            if(prefs.contains("STATUS")) {
                String status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(status);
            }
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio83651_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast;
     * otherwise the status goes SAVING, then SAVED with a PLAYLIST_SAVED broadcast, or
     * ERROR_SAVING on IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set before the write so that onDestroy leaves this store running.
            setStatus(PlaylistStatus.SAVING);
            this.fileStore = new PlaylistFileStore(playlist);
            if(fileStore != null) {
                try {
                    fileStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast that the playlist has been saved
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The field is set first and the preference is then written with commit(), which writes
     * synchronously, so a poller sees the new status as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.Audio83651.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the status field, so every caller calls setStatus first; the filename and playlist id
     * extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast an error
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers parse this name to choose their handling, such as hiding progress on
        // ERROR_EXPANDING.
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) {
            broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistId != null) {
            broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, because an expand can end with a
     * save.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING
        || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING
        || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; any other store work and any running or pending
        // expander are cancelled.
        if(status != PlaylistStatus.SAVING) {
            // Cancel any file store operation that is in progress except for saving
            if (fileStore != null) {
                if (fileStore.isRunning()
                        || fileStore.isPending()) {
                    // Cancels by setting the task state field directly.
                    fileStore.taskState = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Shared by the LOAD and EXPAND branches for the playlist they produce.
        Playlist result = null;
        if(intent != null) {
            final String action = intent.getAction();

            if ("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.action.LOAD".equals(action)) {
                // Load playlist
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, which is 24 hours.
                final long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    result = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a load cancelled after it
                    // parsed still reports CANCELLED_LOADING; the expander test also sees an
                    // expander left from an earlier EXPAND in this instance.
                    if(cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if(result != null) {
                        // Playlist loaded OK
                        if(result != null) {
                            // Broadcast that a playlist has been found
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The static field is set before the broadcast, so a receiver calling
                            // getCurrentPlaylist finds the new playlist.
                            currentPlaylist = result;

                            broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Broadcast that a playlist has not been found
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Tells the receiver why nothing loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING, or FRESH when the file parsed to null.
                        broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.action.EXPAND".equals(action)) {
                // Expands whatever the static field holds, either from an earlier LOAD or from
                // setCurrentPlaylist.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if(playlist != null) {
                    final String playlistId = playlist.getId();
                    // Each of the four ids names a string-array resource that is passed to
                    // addTracks; an id missing from the intent defaults to 0.
                    final int allTrackFilesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int allTrackFilesTitlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int allTrackFilesDescriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int allTrackFilesTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test, so with the save flag set
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean save
                    = !"".equals(filename)
                    && intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL that arrived earlier stops the work here, before any resources are
                    // read.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if(resources != null) {
                                // The new expander replaces the field before the build, so CANCEL
                                // can reach it; index, repeat mode, description and playlist mode
                                // come from the playlist being expanded.
                                expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                                if(expander != null) {
                                    String[] allTrackFiles = resources.getStringArray(allTrackFilesResId);
                                    String[] allTrackFilesTitles = resources.getStringArray(allTrackFilesTitlesResId);
                                    String[] allTrackFilesDescriptions = resources.getStringArray(allTrackFilesDescriptionsResId);
                                    String[] allTrackFilesTypes = resources.getStringArray(allTrackFilesTypesResId);
                                    result = expander
                                    .setCurrentIndex(playlist.getCurrentIndex())
                                    .setRepeatMode(playlist.getRepeatMode())
                                    .setDescription(playlist.getDescription())
                                    .setPlaylistMode(playlist.getPlaylistMode())
                                    .addTracks(allTrackFiles
                                            ,allTrackFilesTitles
                                            ,allTrackFilesDescriptions
                                            ,allTrackFilesTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // A cancelled expander reports CANCELLED_EXPANDING even when build returned a
                    // playlist.
                    if(expander != null && expander.isCancelled()) {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // Playlist expanded OK
                        if(result != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if(result != null) {
                                // Broadcast that a playlist has been expanded
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Replaces the shared playlist before the broadcast, so receivers
                                // read the expanded one.
                                currentPlaylist = result;

                                broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // Saving happens after the expanded broadcast, so the status goes
                            // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                            if(save) {
                                // Save the playlist
                                savePlaylist(result, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // With no playlist to expand, the error is sent without a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes the static playlist; savePlaylist checks for null and for the
                // filename itself.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread, so it can flag work that is still running on the
            // worker thread; the intent still goes to super, and onHandleIntent ignores CANCEL.
            if ("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.taskState = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stops the service, which leads to onDestroy and its cancellation of any store or
                // expander still running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
