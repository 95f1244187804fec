/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: it loads a saved
 * playlist file, expands the current playlist with tracks from string-array resources, and saves a
 * playlist to a file. Each step records a PlaylistStatus in a volatile field and in private shared
 * preferences, so the static isLoading, isExpanding and isSaving helpers can read it through any
 * ContextWrapper. Results go out as broadcasts that carry only a filename, a playlist id or a
 * status name. The playlist itself is handed over through the static currentPlaylist field, which
 * is set before each success broadcast. A cancel intent is caught in onStartCommand on the main
 * thread, where it sets flags that the worker checks around its load and expand steps.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83633_PlaylistManager extends IntentService {
    /**
     * Broadcast after an expansion succeeds; receivers get the id from EXTRA_PLAYLIST_ID and the
     * playlist itself from currentPlaylist.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Broadcast when a load ends without a playlist and without cancellation; EXTRA_STATUS then
     * holds the recorded reason, such as STALE, NOT_FOUND or ERROR_LOADING.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Carries the status name current when broadcastError runs, plus the filename or playlist id
     * when the caller knows one.
     */
    private static final String BROADCAST_ERROR =
            "com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.ERROR";

    public static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83633.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83633.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83633.PlaylistManager.action.SAVE";
    /**
     * Acted on only in onStartCommand; the copy that is queued for onHandleIntent does nothing.
     */
    private static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83633.PlaylistManager.action.CANCEL";

    static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
    /**
     * Optional long; when absent the load uses MAX_PLAYLIST_AGEMS, and zero or a negative value
     * turns the staleness check off.
     */
    private static final String EXTRA_MAX_AGE_MS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * The four resource id extras default to 0, which is not a valid resource id, so an expand
     * intent must supply all of them for getStringArray to succeed.
     */
    public static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
    /**
     * Read only when EXTRA_FILENAME is not the empty string; the expanded playlist is then saved
     * under that name.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preference file holding the last status under PREF_STATUS, so the status outlives this
     * service instance and can be read without it.
     */
    private static final String PREFS_PLAYLIST_STATUS = "com.draralio.king.james.bible.free.Audio83633.PlaylistManager";
    private static final String PREF_STATUS           = "STATUS";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int; it is widened to long when used as
     * the default maximum age.
     */
    static final int MAX_PLAYLIST_AGEMS = 1000 * 60 * 60 * 24; // one day in milliseconds

    /**
     * Replaced on each load or save, and read on the main thread by onDestroy and onStartCommand
     * while the worker thread may be using it, hence volatile.
     */
    private volatile PlaylistFileStore playlistStore;
    private volatile PlaylistExpander playlistExpander;

    /**
     * Mirrors the persisted status; broadcastError and the NOT_LOADED broadcast read it, so
     * setStatus must run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a cancel intent in onStartCommand; the worker checks it after a load and before
     * an expansion builds anything.
     */
    private volatile boolean cancelled;

    /**
     * Static so it outlives service instances and can be read by broadcast receivers; it holds the
     * last playlist loaded or expanded and is what ACTION_SAVE writes out.
     */
    private static Playlist currentPlaylist;

    public Audio83633_PlaylistManager() {
        super("Audio83633_PlaylistManager");
    }

    /**
     * (Re-)loads a playlist.
     *
     * @param filename
     *            The filename of the playlist to be loaded.
     * @param staleMaxAgeMS
     *            Age in milliseconds past which the playlist is considered stale and no longer usable.
     * @return A {@link Playlist} or <code>null</code> if no playlist could be loaded.
     */
    private Playlist loadPlaylist(String filename, long staleMaxAgeMS) {
        // Stays null unless the store loads a playlist that is young enough, so failure, staleness
        // and cancellation all return null.
        Playlist pl = null;

        playlistStore = new PlaylistFileStore();
        if (playlistStore != null) {
            // store working time as we go so we can allow for clock changes
            // while we're doing our work
            long workingTimeMS = System.currentTimeMillis();
            // A store that reports cancelled keeps whatever status was set before, normally
            // LOADING; a store that reports an error sets ERROR_LOADING.
            try {
                playlistStore.load(this, filename);
                // In either case null is returned; for a cancelled store onHandleIntent then
                // reports CANCELLED_LOADING.
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    if (playlistStore.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else {
                    // figure out how old this playlist is
                    long ageMillis = workingTimeMS - playlistStore.timestamp;
                    // figure out if we're too old
                    if (staleMaxAgeMS > 0
                            && (ageMillis < 0 || ageMillis > staleMaxAgeMS)) {
                        // we're too old, set the fact
                        setStatus(PlaylistStatus.STALE);
                    }
                    // we're not too old, load it
                    else {
                        // Reached only when the limit is off or the age lies in 0..limit; with the
                        // one-day limit, a file saved 3,600,000 ms earlier loads, while one saved
                        // 90,000,000 ms earlier, or stamped after the working time, is marked
                        // STALE and null is returned.
                        pl = playlistStore.getPlaylist(this);

                        // FRESH is recorded even if getPlaylist returns null; in that case the
                        // caller still broadcasts NOT_LOADED.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // Caught before the broader IOException handler, so a missing file is reported as
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Reads the persisted value rather than an instance field, so it works without a running
     * service; a missing key gives UNKNOWN. valueOf throws IllegalArgumentException for a stored
     * string that is not a PlaylistStatus name, while values written by setStatus come from name()
     * and round-trip.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_PLAYLIST_STATUS, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Called before each LOADED or EXPANDED broadcast, so receivers that read getCurrentPlaylist
     * on receipt see the new playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename; otherwise it records ERROR_SAVING and
     * broadcasts an error without creating a store. On success the status moves from SAVING to
     * SAVED and PLAYLIST_SAVED goes out with the filename, while an IOException gives ERROR_SAVING
     * and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the shared field so onDestroy sees this store, where the SAVING status
            // keeps it from being flagged cancelled.
            playlistStore = new PlaylistFileStore(playlist);

            if (null != playlistStore) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // send a broadcast that we've saved the playlist to disk
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    this.sendBroadcast(loadedIntent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so the new status is on disk before any broadcast that follows
     * and before readStatus callers look again.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = this.getSharedPreferences(
                PREFS_PLAYLIST_STATUS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name, so callers set the failure status first; receivers tell
     * errors apart by it, for example ERROR_EXPANDING.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts here and in isSaving as well, so during an expansion both helpers return
     * true.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // unless we are saving, stop any store work still in progress
        if (status != PlaylistStatus.SAVING && playlistStore != null
                && (playlistStore.isPending() || playlistStore.isRunning())) {
            // cancel the store's work
            playlistStore.taskState = TaskState.CANCELLED;
        }
        if (playlistExpander != null
                && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so loads, expansions and
     * saves never overlap within this service. Each branch first records its working status and
     * then a final status before the matching broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (ACTION_LOAD.equals(action)) {
                    // Recorded before the filename is checked, so isLoading is true from the
                    // start; an empty filename then overrides it with ERROR_LOADING.
                    setStatus(PlaylistStatus.LOADING);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    long maxAge =
                            intent.getLongExtra(EXTRA_MAX_AGE_MS,
                                    Audio83633_PlaylistManager.MAX_PLAYLIST_AGEMS);

                    if (filename == null || "".equals(filename)) {
                        // error
                        setStatus(PlaylistStatus.ERROR_LOADING);

                        broadcastError(filename, null);
                    } else {
                        Playlist pl = loadPlaylist(filename, maxAge);
                        // Cancellation can come from the flag set by onStartCommand, from the
                        // store's own state, or from an expander left by an earlier expand; any of
                        // them turns the result into CANCELLED_LOADING, even if a playlist was
                        // read.
                        if (!cancelled
                                && (playlistStore == null || !playlistStore.isCancelled())
                                && (playlistExpander == null || !playlistExpander
                                .isCancelled())) {
                            if (pl != null) {

                                if (pl != null) {
                                    // send a broadcast for those who care that the
                                    // playlist has been loaded

                                    Intent loadedIntent = new Intent();
                                    loadedIntent
                                            .setAction(BROADCAST_PLAYLIST_LOADED);
                                    loadedIntent
                                            .addCategory(Intent.CATEGORY_DEFAULT);

                                    // Must come before sendBroadcast, because the broadcast
                                    // carries only the filename and receivers fetch the playlist
                                    // from the static field.
                                    setCurrentPlaylist(pl);

                                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                    this.sendBroadcast(loadedIntent);
                                }
                            }
                            else {
                                Intent notLoadedIntent = new Intent();
                                notLoadedIntent.setAction(
                                        BROADCAST_PLAYLIST_NOT_LOADED);
                                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Here status is the reason loadPlaylist recorded, such as STALE
                                // or NOT_FOUND.
                                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());

                                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

                                this.sendBroadcast(notLoadedIntent);
                            }

                        } else {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);

                            broadcastError(filename, null);
                        }
                    }
                } else if (ACTION_EXPAND.equals(action)) {
                    // Expansion works on the playlist already held in currentPlaylist; without one
                    // the intent ends with ERROR_EXPANDING.
                    setStatus(PlaylistStatus.EXPANDING);
                    Playlist pl = null;
                    String pId = null;

                    Playlist currentPlaylist = getCurrentPlaylist();

                    if (currentPlaylist != null) {
                        pl = null;
                        pId = currentPlaylist.getId();
                        int filesResId =
                                intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        int titlesResId =
                                intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        int descriptionsResId =
                                intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        int trackTypesResId =
                                intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        String saveTitle = intent.getStringExtra(EXTRA_FILENAME);
                        boolean save = false;
                        // The save flag is read only when the title is not the empty string;
                        // savePlaylist later rejects a null title with ERROR_SAVING.
                        if (!"".equals(saveTitle)) {
                            save =
                                    intent.getBooleanExtra(
                                            EXTRA_SAVE_AFTER_EXPANDING, false);
                        }

                        // A cancel that arrived before this point ends the intent here, before any
                        // resource is read or anything is built.
                        if (this.cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                            broadcastError(null, currentPlaylist.getId());
                            return;
                        } else if (currentPlaylist != null) {
                            Resources res = this.getResources();
                            if (res != null) {
                                playlistExpander =
                                        new PlaylistExpander(currentPlaylist.getId(),
                                                currentPlaylist.getName());
                                if (playlistExpander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res
                                            .getStringArray(titlesResId);
                                    String[] desc = res
                                            .getStringArray(descriptionsResId);
                                    String[] types = res
                                            .getStringArray(trackTypesResId);
                                    // Copies the title, repeat mode, description and playlist mode
                                    // from the current playlist; the id and name come from the
                                    // expander's constructor.
                                    pl =
                                            playlistExpander
                                                    .setTitle(
                                                            currentPlaylist.getTitle())
                                                    .setRepeatMode(
                                                            currentPlaylist
                                                                    .getRepeatMode())
                                                    .setDescription(
                                                            currentPlaylist
                                                                    .getDescription())
                                                    .setPlaylistMode(
                                                            currentPlaylist
                                                                    .getPlaylistMode())
                                                    .addTracks(
                                                            files,
                                                            titles,
                                                            desc,
                                                            types)
                                                    .build();
                                }
                            }
                        }
                        // Cancellation is checked first, so a cancelled expansion reports
                        // CANCELLED_EXPANDING even when build returned null.
                        if (playlistExpander != null
                                && playlistExpander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                            broadcastError(null, pId);
                        } else if (pl == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);

                            broadcastError(null, pId);
                        } else {
                            setStatus(PlaylistStatus.EXPANDED);

                            // send a broadcast so those who care that
                            // we've completed
                            // our work can act accordingly

                            if (pl != null) {
                                // send a broadcast for those who care that the
                                // playlist has been expanded

                                Intent expandedIntent = new Intent();
                                expandedIntent
                                        .setAction(BROADCAST_PLAYLIST_EXPANDED);
                                expandedIntent
                                        .addCategory(Intent.CATEGORY_DEFAULT);

                                // Replaces the shared playlist before broadcasting, so receivers
                                // and a later ACTION_SAVE use the expanded one.
                                setCurrentPlaylist(pl);

                                expandedIntent
                                        .putExtra(EXTRA_PLAYLIST_ID, pl.getId());
                                this.sendBroadcast(expandedIntent);
                            }


                            // Runs after the EXPANDED broadcast has been sent; the status then
                            // goes from EXPANDED through SAVING to SAVED or ERROR_SAVING.
                            if (save) {
                                savePlaylist(pl, saveTitle);
                            }
                        }
                    } else {
                        // error
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, pId);
                    }
                } else if (ACTION_SAVE.equals(action)) {
                    setStatus(PlaylistStatus.SAVING);

                    // Saves whatever the static currentPlaylist holds; a null playlist or a
                    // missing or empty filename becomes ERROR_SAVING.
                    savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                }
                else if (ACTION_CANCEL.equals(action)) {
                    // cancelling is handled in onStartCommand
                }
            }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is still busy with an earlier intent. The cancel intent is still passed to super and
     * queued, and onHandleIntent ignores it there.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.taskState = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels expander work that is
                // still pending or running.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
