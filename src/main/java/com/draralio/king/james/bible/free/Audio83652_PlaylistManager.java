/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step's status goes to SharedPreferences, so other components can poll it through the static
 * getters, and results go out as broadcasts. A playlist that loads or expands successfully is kept
 * in the static currentPlaylist; that field supplies the parent for EXPAND and the source for
 * SAVE. A CANCEL request is handled early in onStartCommand on the main thread, which sets flags
 * that the worker checks after its blocking calls return.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83652_PlaylistManager extends IntentService {
    /**
     * Shared with other components through getCurrentPlaylist and setCurrentPlaylist; it is
     * replaced only after a load or expansion succeeds, and always before the success broadcast
     * goes out.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because it is replaced on the worker thread and read or cancelled from
     * onStartCommand and onDestroy on the main thread.
     */
    private volatile PlaylistFileStore fileStore;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL start request; the LOAD and EXPAND branches check it to turn their
     * result into a cancelled status.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written; broadcastError reads it for the STATUS extra, so
     * setStatus must be called before broadcastError.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Reads the persisted status and returns UNKNOWN when there are no preferences or no STATUS
     * key; a stored string that is not a constant name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.draralio.king.james.bible.free.Audio83652.PlaylistManager",
                MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Updates the field first, then persists with a synchronous commit, so a static getStatus call
     * made right after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.Audio83652.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Loads a saved playlist from the file system. No threads in this method.
     *
     * @param filename - String - name of the file to load
     * @param maxAge   - long - Maximum age of the serialized file in milliseconds;
     *                 zero or less means the loaded playlist can be any age
     * @return an existing saved Playlist; null if a saved Playlist does not exist,
     * is too old or cannot be loaded
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Returns null for a stale, missing, failed or cancelled load; the status set here tells
        // the LOAD branch which case happened.
        Playlist big_playlist = null;
        fileStore = new PlaylistFileStore();
        if (fileStore != null) {
            try {
                // The time is captured before loading, so the load's own duration does not count
                // toward the file's age.
                long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                // A load that was cancelled sets no status here, so the status stays at whatever
                // the caller set (LOADING) and null is returned.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long diff = now - fileStore.timestamp;
                    // Example with the default maxAge of 86400000 ms: a timestamp 25 hours old
                    // gives diff 90000000, which is more than maxAge, so the status is STALE and
                    // null is returned. A timestamp in the future gives a negative diff and is
                    // also STALE.
                    if (maxAge > 0 && (diff < 0 || diff > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        big_playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return big_playlist;
    }

    /**
     * Saves, to the file system, a playlist in memory
     *
     * @param bigPlaylist (Playlist) - Playlist to save
     * @param filename    (String) - name of the file to write
     */
    private void savePlaylist(Playlist bigPlaylist, String filename) {
        // A null or empty filename is reported as a save error, and that filename is broadcast
        // along with it.
        if (bigPlaylist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is also the value onDestroy checks, so it decides that this store is not marked
        // cancelled when the service is destroyed.
        setStatus(PlaylistStatus.SAVING);
        fileStore = new PlaylistFileStore(bigPlaylist);
        if (fileStore == null) {
            return;
        }

        try {
            fileStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // The PLAYLIST_SAVED broadcast carries only the filename; listeners get the playlist
            // from getCurrentPlaylist.
            Intent bi = new Intent();
            bi.setAction("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.broadcast.PLAYLIST_SAVED");
            bi.addCategory(Intent.CATEGORY_DEFAULT);
            bi.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(bi);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Each error broadcast carries the current status name, so receivers can tell which operation
     * failed; the filename and playlist id are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent bi = new Intent();
        bi.setAction("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.broadcast.ERROR");
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            bi.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            bi.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(bi);
    }

    /**
     * Like isExpanding, these read the persisted status, so they work from any component without a
     * service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Audio83652_PlaylistManager() {
        super("Audio83652_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Marks a pending or running file load as cancelled when the service goes away, except
        // while the status is SAVING; a pending or running expander is always cancelled.
        if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.taskState = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD: reads the file named in the intent with a maximum age that defaults to
            // 86400000 ms (24 hours), then broadcasts LOADED, NOT_LOADED or an error.
            if ("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                final long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A null or empty filename goes straight to ERROR_LOADING without touching the
                // file store.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Selective rebroadcast results of the load operation
                    if (!cancelled && (fileStore == null || !fileStore.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent bi = new Intent();
                                bi.setAction("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                bi.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is set before sending, so a receiver that
                                // calls getCurrentPlaylist on LOADED gets this playlist.
                                currentPlaylist = playlist;
                                bi.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(bi);
                            }
                        }
                        else {
                            // NOT_LOADED carries the status (STALE, NOT_FOUND or ERROR_LOADING),
                            // so receivers can tell why there was no playlist; the activity's
                            // receiver responds by requesting an expansion.
                            Intent bi = new Intent();
                            bi.setAction("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            bi.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
                            bi.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(bi);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND: builds a full playlist from the current playlist plus four parallel
                // string-array resources named by id in the extras, and can then save it.
                setStatus(PlaylistStatus.EXPANDING);
                int tracks_array_res_id = 0;
                int traks_array_res_id = 0;
                int descs_array_res_id = 0;
                int types_array_res_id = 0;
                String[] filenames = null;
                String[] tracks = null;
                String[] tracks_arr = null;
                String playlistId;
                String[] types_arr = null;
                Playlist parent_playlist = currentPlaylist;
                // Expansion needs a parent playlist, so it fails at once when no load or earlier
                // expansion has set one.
                if (parent_playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                playlistId = parent_playlist.getId();
                Playlist playlist = null;
                // Each resource id defaults to 0 when its extra is absent.
                tracks_array_res_id = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
                traks_array_res_id = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
                descs_array_res_id = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                types_array_res_id = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                boolean saveAfterExpand = false;
                // A null filename also passes this check; savePlaylist then reports ERROR_SAVING
                // for it.
                if (!"".equals(filename)) {
                    saveAfterExpand = intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                }
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, parent_playlist.getId());
                    return;
                }
                else if (parent_playlist != null) {
                    // Fetch arrays of filenames, tracks, descs, types
                    Resources res = getResources();
                    if (res != null) {
                        // The new playlist keeps the parent's id and name. The builder chain
                        // copies the description, repeat mode, playlist mode and current index,
                        // then adds tracks from the file, title, description and type arrays.
                        expander = new PlaylistExpander(parent_playlist.getId(), parent_playlist.getName());
                        if (expander != null) {
                            filenames = res.getStringArray(tracks_array_res_id);
                            tracks = res.getStringArray(traks_array_res_id);
                            tracks_arr = res.getStringArray(descs_array_res_id);
                            types_arr = res.getStringArray(types_array_res_id);

                            playlist = expander.setDescription(parent_playlist.getDescription()).setRepeatMode(parent_playlist.getRepeatMode()).setPlaylistMode(parent_playlist.getPlaylistMode()).
                                    setCurrentIndex(parent_playlist.getCurrentIndex()).
                                    addTracks(filenames, tracks, tracks_arr, types_arr).build();
                        }
                    }
                }

                // A cancelled expander is reported as cancelled even if it returned a playlist; a
                // null playlist is reported as an error.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                else if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                setStatus(PlaylistStatus.EXPANDED);

                // Selective rebroadcast of expand operation results
                if (playlist != null) {
                    Intent bi = new Intent();
                    bi.setAction("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    bi.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaces the static playlist before broadcasting, so receivers read the
                    // expanded version.
                    currentPlaylist = playlist;
                    bi.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                    sendBroadcast(bi);
                }
                // Optionally save the expanded playlist
                if (saveAfterExpand) {
                    // Saving happens only after the EXPANDED broadcast, so listeners can use the
                    // playlist before the file write finishes.
                    savePlaylist(playlist, filename);
                }
            }
            else if ("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

    /**
     * Runs on the main thread for every start request, before super queues the intent for
     * onHandleIntent. That lets CANCEL stop a store or expander already running on the worker;
     * stopSelf then ends the service once the queue allows.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel any long-running operations across threads
                cancelled = true;
                if (fileStore != null) {
                    fileStore.taskState = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
