/*
 * Runs playlist work on an IntentService worker thread: a LOAD intent reads a playlist file
 * through PlaylistFileStore, an EXPAND intent builds a longer playlist from string-array resources
 * through PlaylistExpander, and a SAVE intent writes the current playlist back out. Results are
 * kept in the static currentPlaylist and announced by broadcasts that carry no playlist, only a
 * filename, playlist id or status name, so listeners fetch the playlist through
 * getCurrentPlaylist. Progress and outcome are recorded as a PlaylistStatus both in a field and in
 * SharedPreferences, which lets other components poll through the static readStatus helpers.
 * CANCEL is acted on in onStartCommand on the main thread, flagging and stopping whatever store or
 * expander the worker is running.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83667_PlaylistManager extends IntentService {
    /**
     * Last status set by setStatus; volatile because the worker thread writes it while onDestroy
     * reads it on the main thread, and broadcastError copies its name into error broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so the loaded or expanded playlist outlives this service instance, which
     * IntentService stops once its queue is empty; it is assigned before each LOADED or EXPANDED
     * broadcast is sent, so a receiver reading it finds the new playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * The store and expander in use are kept in fields so onStartCommand and onDestroy, on the
     * main thread, can reach and cancel the task the worker thread is running.
     */
    private volatile PlaylistFileStore fileHandler;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent in onStartCommand; once true it stays true for this instance, so
     * later LOAD and EXPAND intents handled by the same instance report cancellation.
     */
    private volatile boolean cancelled;

    private static final String PLAYLIST_MANAGER_PREFS = "com.draralio.king.james.bible.free.Audio83667.PlaylistManager";
    private static final String PROPERTY_NAME_STATUS = "STATUS";
    /**
     * 86,400,000 ms is 24 × 60 × 60 × 1000, one day; used when a LOAD intent carries no max-age
     * extra.
     */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

    private static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83667.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83667.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83667.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83667.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


    public Audio83667_PlaylistManager() {
        super("Audio83667_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist and sets FRESH only when it loads, is neither cancelled nor
     * failed, and is young enough; otherwise returns null after setting STALE, NOT_FOUND or
     * ERROR_LOADING, or, when the store reports cancellation, leaves the caller's LOADING status
     * in place.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Assigned to the field before loading so a CANCEL arriving mid-load can set this store's
        // task state.
        fileHandler = new PlaylistFileStore();
        if (fileHandler != null) {
            try {
                // The clock is read before load so the time spent loading is not counted in the
                // playlist's age.
                long currentDateTime = System.currentTimeMillis();
                fileHandler.load(this, filename);
                if (!fileHandler.isCancelled() && !fileHandler.isFailed()) {
                    // Age is now minus the timestamp the store read; a max age of zero or less
                    // turns the check off, and a negative age, from a timestamp later than now,
                    // counts as stale. Example: with the one-day default and a file saved
                    // 90,000,000 ms ago, 90,000,000 > 86,400,000, so the status becomes STALE and
                    // null is returned.
                    long playlistAge = currentDateTime - fileHandler.timestamp;
                    // A stored playlist older than the allowed age is not used
                    if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = fileHandler.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (fileHandler.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException exc) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exc) {
                exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status last written by setStatus from the preferences file, so any component with
     * a context can poll it without binding to the service; a missing key gives UNKNOWN, and
     * valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PROPERTY_NAME_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PROPERTY_NAME_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a fresh PlaylistFileStore and broadcasts PLAYLIST_SAVED with the
     * filename; a null playlist, a null or empty filename, or an IOException sets ERROR_SAVING and
     * sends an error broadcast carrying the filename when it is not null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean errorOccurred = false;
        if (playlist == null || filename == null || "".equals(filename)) {
            errorOccurred = true;
        } else {
            // SAVING is set before the store is created, and onDestroy skips cancelling the store
            // while the status is SAVING, so a save in progress is left to finish.
            setStatus(PlaylistStatus.SAVING);
            fileHandler = new PlaylistFileStore(playlist);
            if (fileHandler == null)
                return;

            try {
                fileHandler.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent playlistIntent = new Intent();
                playlistIntent.setAction(Audio83667_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistIntent.putExtra(Audio83667_PlaylistManager.EXTRA_FILENAME, filename);
                sendBroadcast(playlistIntent);
            } catch (IOException e) {
                e.printStackTrace();
                errorOccurred = true;
            }
        }
        if (errorOccurred) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and commits the preference synchronously, so readStatus in another
     * component sees the new value as soon as this returns, and the next broadcastError reports
     * it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PROPERTY_NAME_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Callers set the status first, since the error intent reports the status field's current
     * name; filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String id) {
        Intent playlistIntent = new Intent();
        playlistIntent.setAction(Audio83667_PlaylistManager.BROADCAST_ERROR);
        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistIntent.putExtra(Audio83667_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null)
            playlistIntent.putExtra(Audio83667_PlaylistManager.EXTRA_FILENAME, filename);
        if (id != null)
            playlistIntent.putExtra(Audio83667_PlaylistManager.EXTRA_PLAYLIST_ID, id);
        sendBroadcast(playlistIntent);
    }

    /**
     * These helpers read the persisted value, not the field, so they work from any component and
     * reflect the last status written by any instance of this service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A running or pending file task is cancelled unless a save is under way, so a save can
     * finish; a running or pending expander is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && fileHandler != null && (fileHandler.isRunning() || fileHandler.isPending()))
            fileHandler.taskState = TaskState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * IntentService calls this on its single worker thread, one intent at a time, so LOAD, EXPAND
     * and SAVE requests never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();


            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so pollers see the request
                // as started even when it fails at once.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing max-age extra falls back to one day; passing zero or a negative value
                // accepts a playlist of any age.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_AGE_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // A cancel may come from the flag or from the task objects; the expander check
                    // also looks at any expander left from an earlier EXPAND on this instance.
                    if (cancelled || (fileHandler != null && fileHandler.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent playlistIntent = new Intent();
                                playlistIntent.setAction(Audio83667_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                                playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                playlistIntent.putExtra(Audio83667_PlaylistManager.EXTRA_FILENAME, filename);
                                sendBroadcast(playlistIntent);
                            }
                        } else {
                            // The NOT_LOADED broadcast carries the status loadPlaylist left, such
                            // as STALE or NOT_FOUND, so a receiver can tell why nothing was
                            // loaded.
                            Intent playlistIntent = new Intent();
                            playlistIntent.setAction(Audio83667_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                            playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlistIntent.putExtra(Audio83667_PlaylistManager.EXTRA_STATUS, status.name());
                            playlistIntent.putExtra(Audio83667_PlaylistManager.EXTRA_FILENAME, filename);
                            sendBroadcast(playlistIntent);
                        }

                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding works on the playlist held in currentPlaylist, so a LOAD or
                // setCurrentPlaylist must come first; without one the request ends with
                // ERROR_EXPANDING and an error broadcast carrying no id.
                Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist != null) {
                    String playlistId = oldPlaylist.getId();
                    // Each of the four resource IDs is required: an absent extra defaults to 0,
                    // and getStringArray throws Resources.NotFoundException for it, which nothing
                    // here catches.
                    int filesResourceID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    Playlist playlist = null;
                    final String outputFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // True only when the save extra is set and the filename is not the empty
                    // string; a null filename still passes this test, and savePlaylist then
                    // reports ERROR_SAVING.
                    final boolean savePlaylist = !"".equals(outputFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A CANCEL already seen on this instance ends the request before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                        return;
                    } else if (oldPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getTitle());
                            if (expander != null) {
                                String[] filenames = res.getStringArray(filesResourceID);
                                String[] titles = res.getStringArray(titlesResourceID);
                                String[] descriptions = res.getStringArray(descriptionsResourceID);
                                String[] trackTypeStrings = res.getStringArray(trackTypesResourceID);
                                // The track index, repeat mode, playlist mode and description are
                                // carried over before the resource tracks are appended, so
                                // playback position survives the expand.
                                playlist = expander.setCurrentIndex(oldPlaylist.getCurrentIndex()).setRepeatMode(oldPlaylist.getRepeatMode()).setPlaylistMode(oldPlaylist.getPlaylistMode()).setDescription(oldPlaylist.getDescription()).addTracks(filenames, titles, descriptions, trackTypeStrings).build();
                            }
                        }
                    }
                    // Expanding succeeds only if the builder returns a playlist and the expander
                    // was not cancelled; the EXPANDED broadcast goes out before any save, so a
                    // saved playlist is announced first as expanded and then as saved.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent playlistIntent = new Intent();
                                playlistIntent.setAction(Audio83667_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                                playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                playlistIntent.putExtra(Audio83667_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(playlistIntent);
                            }
                            // Saving after expanding moves the status on to SAVING and then SAVED
                            // or ERROR_SAVING, so pollers no longer see EXPANDED.
                            if (savePlaylist) {
                                savePlaylist(playlist, outputFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds when the intent is handled, so a SAVE
                // queued after an EXPAND writes the expanded playlist.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, which lets
     * CANCEL take effect while the worker is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Unlike onDestroy, this cancels the file store even while a save is under way.
                if (fileHandler != null)
                    fileHandler.taskState = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // Stopping the service leads to onDestroy, which cancels any expander still
                // running or pending.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
