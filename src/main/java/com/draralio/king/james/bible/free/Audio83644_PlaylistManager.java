/*
 * An IntentService that loads a Playlist from a file, rebuilds it from string-array resources, and
 * saves it, working on its worker thread and announcing each outcome as a broadcast.
 * onHandleIntent dispatches on the LOAD, EXPAND and SAVE actions. Loading goes through
 * loadPlaylist and a PlaylistFileStore, expansion builds a new Playlist with a PlaylistExpander
 * from the current one, and saving goes through savePlaylist. A successful load or expansion is
 * published in the static currentPlaylist, which receivers read through getCurrentPlaylist once
 * the matching broadcast arrives. Each setStatus call persists the status to private
 * SharedPreferences, where readStatus and the isXxx helpers can poll it, while CANCEL is caught on
 * the main thread in onStartCommand.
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

public class Audio83644_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance and is visible to receivers in the same
     * process; the EXPAND and SAVE actions take it as their input.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread by
     * onHandleIntent, hence volatile. Nothing clears it, so once set, every later LOAD or EXPAND
     * handled by this instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * The expander and file store of the current or last operation are held in fields so the main
     * thread can cancel them from onStartCommand or onDestroy.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistFileStore fileStore;
    /**
     * The last value passed to setStatus; error and not-loaded broadcasts copy its name into their
     * STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio83644_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio83644_PlaylistManager");
    }

    /**
     * May be null until a load or expansion has succeeded in this process.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the file loaded and is fresh; otherwise returns null and
     * leaves the reason in status (ERROR_LOADING, STALE or NOT_FOUND). A cancelled load returns
     * null with no status change, and the LOAD handler then reports the cancellation.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist result = null;
        this.fileStore = new PlaylistFileStore();
        if (this.fileStore != null) {
            try {
                // The clock is read before loading, so time spent reading the file is not counted
                // in its age.
                long now = System.currentTimeMillis();
                this.fileStore.load(this, fileName);
                if (this.fileStore.isCancelled() || this.fileStore.isFailed()) {
                    if (this.fileStore.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Example: with the default max age of 86400000 and a file stamped 90000000 ms
                    // before now, age is 90000000, which exceeds the limit, so the result is STALE
                    // and null.
                    long age = now - this.fileStore.timestamp;
                    // With a positive max age, files that are too old or dated in the future are stale.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = this.fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch has to stay
                // ahead of the general one. A missing file is kept distinct as NOT_FOUND, and the
                // LOAD handler forwards this status in its PLAYLIST_NOT_LOADED broadcast.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Returns UNKNOWN when no status was ever stored. valueOf throws IllegalArgumentException if
     * the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.draralio.king.james.bible.free.Audio83644.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Replaces the playlist that the next EXPAND or SAVE action starts from.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name ends at once in ERROR_SAVING plus an ERROR
     * broadcast, and so does an IOException from the write. Success ends in SAVED plus a
     * PLAYLIST_SAVED broadcast carrying the file name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        // Storing SAVING before the write makes isSavingOrExpanding report true while it runs, and
        // it also keeps onDestroy from marking this store cancelled.
        setStatus(PlaylistStatus.SAVING);
        this.fileStore = new PlaylistFileStore(playlist);
        if (this.fileStore != null) {
            try {
                this.fileStore.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent result = new Intent();
                result.setAction("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.broadcast.PLAYLIST_SAVED");
                result.addCategory("android.intent.category.DEFAULT");
                result.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(result);
                // Returning here keeps the success path from falling through to the ERROR_SAVING
                // lines below, which are reached only after an IOException.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return;
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * commit() writes synchronously, so a readStatus call made after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.draralio.king.james.bible.free.Audio83644.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads this.status for the STATUS extra, so callers must call setStatus first; the file name
     * and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory("android.intent.category.DEFAULT");
        errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * This helper and the two below read the persisted status, so a component holding only a
     * Context can ask about the service without a reference to it.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The file store is marked cancelled only when it exists, is running or pending, and the
        // status is not SAVING, so a save in progress is left to finish.
        if (!(this.status == PlaylistStatus.SAVING || this.fileStore == null || !(this.fileStore.isRunning() || this.fileStore.isPending()))) {
            this.fileStore.taskState = TaskState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time. Each action stores a starting status, does
     * its work, then ends with a final status and a broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Intent result;
            if ("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                // A missing extra defaults to 86400000 ms, that is 24 hours; zero or a negative
                // value turns off the age check in loadPlaylist.
                long maxAgeMillis = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation takes priority over the result, so even a loaded playlist is
                    // dropped when the flag or either task reports cancelled.
                    if (this.cancelled || ((this.fileStore != null && this.fileStore.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            result = new Intent();
                            result.setAction("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            result.addCategory("android.intent.category.DEFAULT");
                            // The static field is set before sendBroadcast, so a receiver calling
                            // getCurrentPlaylist on this broadcast finds the new playlist.
                            currentPlaylist = playlist;
                            result.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(result);
                        }
                    } else {
                        result = new Intent();
                        result.setAction("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        result.addCategory("android.intent.category.DEFAULT");
                        // Carries the reason loadPlaylist left, such as STALE or NOT_FOUND, or
                        // LOADING if nothing replaced it.
                        result.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", this.status.name());
                        result.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(result);
                    }
                }
            } else if ("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.action.EXPAND".equals(action)) {
                // The new playlist copies the current one's id, name, folder, repeat mode,
                // description and playlist mode. Its tracks come from four string-array resources
                // whose ids arrive as extras.
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding = false;
                Playlist playlist2 = currentPlaylist;
                Playlist playlist = null;
                String listId = null;
                if (playlist2 != null) {
                    listId = playlist2.getId();
                    // A missing id defaults to 0, which is never a valid resource id, so
                    // getStringArray would throw Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName2 = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                    // Only an empty file name turns off saving. With a null name the flag is still
                    // read, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(fileName2)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // A CANCEL that arrived before this point ends the expansion before any
                    // resources are read.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist2.getId());
                        return;
                    } else {
                        Resources resources = getResources();
                        if (playlist2 == null || resources == null) {
                            playlist = null;
                        } else {
                            this.expander = new PlaylistExpander(playlist2.getId(), playlist2.getName());
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descrs = resources.getStringArray(descrResId);
                                String[] types = resources.getStringArray(typesResId);
                                playlist = this.expander.setFolder(playlist2.getFolder())
                                        .setRepeatMode(playlist2.getRepeatMode())
                                        .setDescription(playlist2.getDescription())
                                        .setPlaylistMode(playlist2.getPlaylistMode())
                                        .addTracks(files, titles, descrs, types)
                                        .build();
                            } else {
                                playlist = null;
                            }
                        }
                    }
                    // Expander cancellation is checked before the result, so a cancelled build
                    // counts as CANCELLED_EXPANDING even if build() returned a playlist.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, listId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            result = new Intent();
                            result.setAction("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            result.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = playlist;
                            result.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(result);
                        }
                        // The save runs after the EXPANDED broadcast, so listeners get the new
                        // playlist before the write finishes; savePlaylist then moves the status
                        // on to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName2);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, listId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets its own statuses, and the one it ends with replaces this one.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"));
            } else if ("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued. A CANCEL can therefore
     * take effect while the worker is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.draralio.king.james.bible.free.Audio83644.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                this.cancelled = true;
                if (this.fileStore != null) {
                    this.fileStore.taskState = TaskState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed on to IntentService here.
        return super.onStartCommand(intent, flags, startId);
    }
}
