/*
 * Runs playlist work on an IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file, EXPAND rebuilds the current playlist with tracks from string-array resources, and
 * SAVE writes the current playlist to a file. Results meet in two places. One is the static
 * currentPlaylist, which successful loads and expansions replace before they broadcast. The other
 * is a status that setStatus stores both in a field and in shared preferences, where the static
 * getStatus helpers read it. Each outcome is broadcast, and errors carry the status name. CANCEL
 * is acted on in onStartCommand on the main thread, through the cancelled flag, the file store and
 * the expander.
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

public class Audio83642_PlaylistManager extends IntentService {

    /**
     * Holds the last status passed to setStatus, and broadcastError copies its name into the error
     * intent, so setStatus must run first. It is volatile because onDestroy reads it on the main
     * thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The file store of the latest load or save. onStartCommand and onDestroy reach it from the
     * main thread to mark it cancelled, which is why it is volatile.
     */
    private volatile PlaylistFileStore fileStore;
    /**
     * The expander of the latest EXPAND. It is kept between intents, so a later LOAD also checks
     * whether it was cancelled.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL start in onStartCommand and not cleared anywhere in this instance.
     * EXPAND checks it before building, and LOAD checks it after reading.
     */
    private volatile boolean cancelled;
    /**
     * Shared by every instance and read through getCurrentPlaylist. EXPAND starts from it, SAVE
     * writes it, and successful LOAD and EXPAND replace it.
     */
    private static Playlist currentPlaylist;

    public Audio83642_PlaylistManager() {
        super("Audio83642_PlaylistManager");
    }

    /**
     * Retrieve the current global playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Synchronously load a playlist.
     *
     * @param playlistFilename - the playlist's filename
     * @param maxAgeMillisecs - the max age of the cached playlist in milliseconds
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
        Playlist playlist = null;
        fileStore = new PlaylistFileStore();
        if (fileStore != null) {
            try {
                // The time is taken before loading, so the time spent reading the file is not
                // counted in the playlist's age.
                long nowMillisecs = System.currentTimeMillis();
                fileStore.load(this, playlistFilename);
                // When the store was cancelled, no status is set here and null is returned;
                // onHandleIntent then sees isCancelled and reports CANCELLED_LOADING.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long ageMillisecs = nowMillisecs - fileStore.timestamp;
                    // A maxAgeMillisecs of zero or less turns the age check off. Otherwise a
                    // future timestamp (negative age) or one older than the limit makes the copy
                    // STALE and leaves playlist null. For example, with the one-day default of
                    // 86,400,000 ms, a file stamped 90,000,000 ms ago is stale, while one stamped
                    // 3,600,000 ms ago is read.
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // Only a fresh copy is turned into a Playlist.
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe) {
                // A missing file gets its own status, NOT_FOUND, which the PLAYLIST_NOT_LOADED
                // broadcast then carries.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                // Any other read error is logged and reported as ERROR_LOADING, the same status as
                // a store that flags failure.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null when the copy is stale, missing, failed, cancelled or unreadable.
        return playlist;
    }

    /**
     * Retrieve the playlist manager status.
     */
    static PlaylistStatus getStatus(ContextWrapper application) {
        // Reads the value that setStatus persisted, so callers without the service instance still
        // see the latest status. Gives UNKNOWN when nothing has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = application.getSharedPreferences("com.draralio.king.james.bible.free.Audio83642.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            String localizedText = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf needs the stored text to be exactly an enum constant name, which setStatus
            // writes through status.name(); any other text would throw IllegalArgumentException.
            status = PlaylistStatus.valueOf(localizedText);
        }
        return status;
    }

    /**
     * Set the specified global playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save a playlist.
     *
     * @param playlist - the playlist
     * @param playlistFilename - the playlist's filename
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        // A null playlist or a null or empty filename skips saving and falls through to the
        // ERROR_SAVING report at the end.
        if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
            /* invalid parameters */
        }
        else {
            // Status is SAVING while the store writes, which onDestroy checks so that it does not
            // mark this store cancelled.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFileStore(playlist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, playlistFilename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", playlistFilename);
                sendBroadcast(intent);
                // Returning here keeps a successful save from reaching the ERROR_SAVING lines
                // below, where every other path ends.
                return;
            }
            catch (IOException e) {
                // A failed write is logged and then reported the same way as invalid input:
                // ERROR_SAVING plus an error broadcast.
                e.printStackTrace();
            }
        }
        // The status is set before broadcastError because that method copies the status field into
        // the intent.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
    }

    /**
     * Updates the field and the shared-preferences copy under the key STATUS. commit writes
     * synchronously, so a getStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences.Editor editor;
        SharedPreferences preferences = getSharedPreferences("com.draralio.king.james.bible.free.Audio83642.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && (editor = preferences.edit()) != null) {
            editor.putString("STATUS", status.name());
            editor.commit();
        }
    }

    /**
     * Broadcast an error.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
        // The filename and playlist id are added only when known. EXPAND errors pass only the id,
        // while LOAD and SAVE errors pass only the filename.
        if (playlistFilename != null) {
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", playlistFilename);
        }
        if (playlistId != null) {
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These checks read the persisted status, so they report what the last setStatus stored rather
     * than any instance's field.
     */
    static boolean isExpanding(ContextWrapper application) {
        return getStatus(application) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper application) {
        PlaylistStatus status = getStatus(application);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper application) {
        PlaylistStatus status = getStatus(application);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is left alone, so destroying the service does not mark a write in
        // progress as cancelled. The expander is cancelled whenever it is still pending or
        // running.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.taskState = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handle incoming IntentService actions.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Set only by EXPAND; it stays false for other actions.
        boolean saveAfterExpanding = false;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.action.LOAD".equals(action)) {
                // Load the playlist
                setStatus(PlaylistStatus.LOADING);

                final String playlistFilename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                // With no MAX_AGE_MILLISECS extra the age limit is 86,400,000 ms, one day. A value
                // of 0 or less accepts a file of any age.
                final long maxAgeMillisecs = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A null or empty filename fails at once with ERROR_LOADING and an error
                // broadcast, which has no filename extra when the name is null.
                if (playlistFilename == null || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
                else {
                    // Execute the load
                    Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillisecs);
                    // Cancellation wins over any result. The CANCEL flag, a cancelled store, or an
                    // expander still held from an earlier EXPAND in this instance all report
                    // CANCELLED_LOADING, even when a playlist was read.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }
                    else if (playlist != null) {

                        // Notify the client the playlist is loaded
                        if (playlist != null) {
                            Intent playlistLoad = new Intent();
                            playlistLoad.setAction("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoad.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, so receivers
                            // that call getCurrentPlaylist get the new one. The status stays FRESH
                            // from loadPlaylist.
                            currentPlaylist = playlist;
                            playlistLoad.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", playlistFilename);
                            sendBroadcast(playlistLoad);
                        }
                    }
                    else {
                        Intent playlistLoad = new Intent();
                        playlistLoad.setAction("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistLoad.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS carries the reason that loadPlaylist set, such as STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        playlistLoad.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
                        playlistLoad.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", playlistFilename);
                        sendBroadcast(playlistLoad);
                    }
                }
            }
            else if ("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.action.EXPAND".equals(action)) {
                // Expand the playlist
                setStatus(PlaylistStatus.EXPANDING);

                // Get the current playlist
                Playlist playlist = currentPlaylist, clone = null;
                // The id is taken from the original playlist because playlist is later replaced by
                // the clone, which is null when building fails.
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    // Expand the playlist
                    final int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String playlistFilename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                    // Saving follows only when SAVE_AFTER_EXPANDING is true and the filename is
                    // not the empty string. A null filename still passes this test, so with the
                    // flag set, savePlaylist receives null and reports ERROR_SAVING.
                    saveAfterExpanding = !"".equals(playlistFilename) && intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL that arrived before this point stops the work before any resource
                    // is read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    }
                    else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander starts from the original playlist's id and name and
                            // copies its description, modes and current index. build returns a new
                            // playlist that also holds the tracks from the four arrays.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                final String[] filesArray = res.getStringArray(filesResId);
                                final String[] titlesArray = res.getStringArray(titlesResId);
                                final String[] descriptionsArray = res.getStringArray(descriptionsResId);
                                final String[] trackTypesArray = res.getStringArray(trackTypesResId);
                                clone = expander
                                        .setDescription(playlist.getDescription())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setPlaylistMode(playlist.getPlaylistMode())
                                        .setCurrentIndex(playlist.getCurrentIndex())
                                        .addTracks(filesArray,
                                                titlesArray,
                                                descriptionsArray,
                                                trackTypesArray)
                                        .build();
                            }
                        }
                        // When no Resources object is available, clone is still null and the
                        // result below is ERROR_EXPANDING.
                        playlist = clone;
                    }

                    // A cancel that reached the expander while it was building turns the result
                    // into CANCELLED_EXPANDING with the original id.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent playlistExpand = new Intent();
                            playlistExpand.setAction("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpand.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with LOAD, the static playlist is replaced with the expanded copy
                            // before the broadcast that announces it.
                            currentPlaylist = playlist;
                            playlistExpand.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(playlistExpand);
                        }
                        // The save runs on this same worker thread after the broadcast, and moves
                        // the status on from EXPANDED to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, playlistFilename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.action.SAVE".equals(action)) {
                // Save the playlist
                setStatus(PlaylistStatus.SAVING);

                // SAVE writes whatever the static playlist holds at this moment, so LOAD, EXPAND
                // or setCurrentPlaylist must have set it first; a null playlist gives
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String playlistFilename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");

                // Execute the save
                savePlaylist(playlist, playlistFilename);
            }
            else if ("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for every start, before the intent is handed to the worker, so a
        // CANCEL reaches work already under way. A null intent counts as no action.
        String action = intent != null ? intent.getAction() : "";
        if ("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.action.CANCEL".equals(action)) {
            // The flag, the store's state and the expander are all marked, so whichever step
            // onHandleIntent is in notices the cancel.
            this.cancelled = true;
            if (fileStore != null) {
                fileStore.taskState = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf ends the service, which leads to onDestroy and its own cancellation checks.
            this.stopSelf();
        }
        // The CANCEL intent is still passed to the superclass, and onHandleIntent does nothing for
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

}
