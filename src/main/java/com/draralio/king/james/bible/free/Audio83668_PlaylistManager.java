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
 * Service used to load, expand and save playlists
 * It maintains internally the current playlist
 * If available, this is used when playlist saves are requested
 *
 */
public class Audio83668_PlaylistManager extends IntentService {

    //-----------------------------------------------------------------
    // Attributes
    //-----------------------------------------------------------------
    private volatile PlaylistExpander expander;
    /**
     * Written on the worker thread by loads and saves and read by onDestroy and onStartCommand on
     * the main thread, so it is volatile.
     */
    private volatile PlaylistFileStore playlistFile;
    /**
     * Mirrors the value last written to preferences by setStatus; broadcastError reports this
     * field, so set the status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by an ACTION_CANCEL in onStartCommand and never cleared, so any work still queued
     * in this service instance reports a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static so that receivers can read the loaded or expanded playlist through getCurrentPlaylist
     * after a broadcast.
     */
    private static Playlist currentPlaylist;

    //-----------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------
    public static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83668.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83668.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83668.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83668.PlaylistManager.action.SAVE";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83668.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83668.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83668.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83668.PlaylistManager.broadcast.ERROR";
    public static final String PREFS_NAME = "com.draralio.king.james.bible.free.Audio83668.PlaylistManager";
    // Preference key under which the current status is stored
    private static final String PREF_STATUS = "STATUS";


    /**
     * The name is used for the IntentService worker thread, which handles intents one at a time in
     * arrival order.
     */
    public Audio83668_PlaylistManager() {
        super("Audio83668_PlaylistManager");
    }

    /**
     * @return the currentPlaylist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    //--------------------------------------------------------------------------------------------
    // Private methods
    //--------------------------------------------------------------------------------------------

    /**
     * @param filename
     * @param maxAge
     * @return playlist loaded from file
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Stays null when the file is stale, missing or fails to load, so the caller broadcasts
        // PLAYLIST_NOT_LOADED.
        Playlist playlist = null;
        playlistFile = new PlaylistFileStore();
        if (playlistFile != null) {
            try {
                // The time is taken before the load, so time spent loading does not count toward
                // the age.
                long currentTime = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    // A cancel returns without setting a status, so the LOADING status stays in
                    // place for the caller's cancellation check.
                    if (playlistFile.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Mark the playlist stale if a maximum age has been specified and it is exceeded
                long age = currentTime - playlistFile.timestamp;
                // A maxAge of zero or less turns the age check off. A negative age, meaning a file
                // timestamp in the future, also counts as stale. Example: maxAge 86400000 and a
                // file 90000000 ms old gives STALE.
                if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // A missing file is not printed as an error; the caller treats it as not loaded
                // and can expand the playlist instead.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Save the playlist to the given file and broadcast the result
     *
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // An empty or null filename or playlist is reported as ERROR_SAVING, and no file is
        // written.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Create PlaylistFileStore object
        playlistFile = new PlaylistFileStore(playlist);
        if (playlistFile == null) {
            return;
        }
        try {
            playlistFile.save(this, filename);
            // SAVED is set before the broadcast so that receivers reading the preferences see the
            // final state.
            setStatus(PlaylistStatus.SAVED);
            Intent playlistSavedIntent = new Intent();
            playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);  // Default category to receive the action
            playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(playlistSavedIntent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Set status and update preferences
     *
     * @param newStatus
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The status is kept both in memory and in preferences so that other components can read
        // it through readStatus without binding to the service.
        status = newStatus;
        SharedPreferences playlistPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (playlistPrefs != null) {
            SharedPreferences.Editor editor = playlistPrefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                // commit writes synchronously, so a readStatus call after this returns sees the
                // new value.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast error (intent)
     *
     * @param filename
     * @param playlistId
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);  // Default category to receive the action
        // The status is read from the field, so setStatus must run before this call.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    //-----------------------------------------------------------------
    // Static methods
    //-----------------------------------------------------------------
    /**
     * Read status from preferences
     *
     * @param contextWrapper - context wrapper indentifying the available preferences
     * @return current status
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned when the key is absent. A stored name that is not a constant of
        // PlaylistStatus makes valueOf throw.
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences playlistPrefs = contextWrapper.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (playlistPrefs != null && playlistPrefs.contains(PREF_STATUS)) {
            currentStatus = PlaylistStatus.valueOf(playlistPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return currentStatus;
    }

    /**
     * @param currentPlaylist
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio83668_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Is playlist being expanded (is uncompressed) ?
     *
     * @param contextWrapper - context wrapper indentifying the available preferences
     * @return true if expanding, false otherwise
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // The result reflects the last persisted status. It can stay EXPANDING if the process dies
        // during an expansion.
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Is playlist loading or being expanded ?
     *
     * @param contextWrapper - context wrapper indentifying the available preferences
     * @return true if loading or expanding, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        // Read current status from preferences
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        // Is playlist loading or expanding ?
        return ((currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Is playlist being saved or expanded ?
     *
     * @param contextWrapper - context wrapper indentifying the available preferences
     * @return true if saving or expanding, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        // Read current status from preferences
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        // Is playlist being saved or expanded ?
        return ((currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING));
    }

    //--------------------------------------------------------------------------------------------
    // Overriden methods
    //--------------------------------------------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel a pending or running load unless a save is in progress
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null) &&
                (playlistFile.isPending() || playlistFile.isRunning())) {
            // A load is cancelled by setting its state directly. A save in progress is left to
            // finish so the file is not cut short.
            playlistFile.taskState = TaskState.CANCELLED;
        }
        // Cancel a pending or running expansion
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        // Clean up service
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOADING is persisted first so that isLoadingOrExpanding reports true during the
            // whole load.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is 24 * 60 * 60 * 1000 = 86400000 ms, one day.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // Default 1 day in milliseconds
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Load playlist from file
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Do not broadcast message if load is interrupted or if the cancel action has been requested
                if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                    // This check runs after loadPlaylist returns, so a cancel that arrives during
                    // the load turns any result into CANCELLED_LOADING.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist == null) {
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);  // Default category to receive the action
                    // The status carries the reason, either STALE, NOT_FOUND or ERROR_LOADING.
                    playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(playlistNotLoadedIntent);
                    return;
                }
                // Broadcast playlist loaded notification
                if (playlist != null) {
                    Intent playlistLoadedIntent = new Intent();
                    playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);  // Default category to receive the action
                    // Keep the loaded playlist as the current one
                    currentPlaylist = playlist;
                    playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(playlistLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist left by an earlier load or expand.
                final Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.getId();
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test, so saving can be requested with a null name;
                // savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = ((!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                Playlist newPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    return;
                } else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // Expand playlist - create the expander object
                        expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                        if (expander != null) {
                            // Expand, retrieving playlist resources from resource ids
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            newPlaylist = expander.setDescription(playlist.getDescription())
                                    .setPlaylistMode(playlist.getPlaylistMode())
                                    .setRepeatMode(playlist.getRepeatMode())
                                    .setCurrentIndex(playlist.getCurrentIndex())
                                    .addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Do nothing if cancelled is requested, otherwise handle result of expansion
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (newPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Broadcast message indicating that the playlist has been expanded
                    if (newPlaylist != null) {
                        Intent playlistExpandedIntent = new Intent();
                        playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);  // Default category to receive the action
                        // Store new playlist
                        currentPlaylist = newPlaylist;
                        playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                        sendBroadcast(playlistExpandedIntent);
                    }
                    // Save if required
                    if (saveAfterExpanding) {
                        // The save runs only after the EXPANDED broadcast, so listeners see
                        // EXPANDED before the status changes to SAVING or SAVED.
                        savePlaylist(newPlaylist, filename);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Save playlist to the filename from the input intent
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // A cancel is handled here on the main thread, because onHandleIntent runs queued
            // intents one at a time and would only reach it after the current work ends.
            if (ACTION_CANCEL.equals(action)) {
                // Just set the cancelled flag
                cancelled = true;
                // Stop any ongoing loads
                if (playlistFile != null) {
                    playlistFile.taskState = TaskState.CANCELLED;
                }
                // Stop ongoing expansions
                if (expander != null) {
                    expander.cancel();
                }
                // Cancel causes the operation to stop immediately
                stopSelf();
            }
        }
        // The intent is still passed on, so ACTION_CANCEL is also queued to onHandleIntent, where
        // it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
