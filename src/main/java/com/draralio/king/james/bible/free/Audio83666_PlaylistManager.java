/*
 * Runs playlist jobs on an IntentService worker thread: loading a stored playlist, expanding one
 * from string-array resources and saving one to a file. Each job reports its outcome in two ways.
 * It writes a PlaylistStatus to private SharedPreferences, which the static helpers read back, and
 * it sends a broadcast. On a successful load or expansion, the static currentPlaylist is replaced
 * before the broadcast goes out, so receivers fetch the result through getCurrentPlaylist and not
 * from the intent. EXPAND and SAVE take that same static playlist as their input. Cancel requests
 * reach the running PlaylistFileStore or PlaylistExpander through onStartCommand.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83666_PlaylistManager extends IntentService {

    /**
     * Matched against intent.getAction() in onHandleIntent. CANCEL takes effect only in
     * onStartCommand.
     */
    private static final String ACTION_LOAD                  = "com.draralio.king.james.bible.free.Audio83666.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND                = "com.draralio.king.james.bible.free.Audio83666.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE                  = "com.draralio.king.james.bible.free.Audio83666.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL                = "com.draralio.king.james.bible.free.Audio83666.PlaylistManager.action.CANCEL";

    /**
     * Outgoing broadcasts, each sent with CATEGORY_DEFAULT. LOADED and EXPANDED carry no playlist
     * extra.
     */
    private static final String BROADCAST_PLAYLIST_LOADED     = "com.draralio.king.james.bible.free.Audio83666.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83666.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED   = "com.draralio.king.james.bible.free.Audio83666.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED      = "com.draralio.king.james.bible.free.Audio83666.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR               = "com.draralio.king.james.bible.free.Audio83666.PlaylistManager.broadcast.ERROR";

    /**
     * Keys shared by incoming requests and outgoing broadcasts. STATUS holds a PlaylistStatus name
     * and MAX_AGE_MILLISECS holds a long.
     */
    private static final String EXTRA_FILENAME                = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS       = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS                  = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID             = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID            = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID           = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID     = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID      = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING    = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile.
     * Nothing resets it, so it stays true for the rest of this instance's life.
     */
    private volatile boolean	cancelled;

    /**
     * Mirrors the last value written by setStatus. onDestroy uses it to leave a store alone while
     * SAVING.
     */
    private volatile PlaylistStatus		status				= PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load, save or expansion so that onStartCommand and onDestroy can reach the
     * job currently running.
     */
    private volatile PlaylistFileStore		playlistFile;
    private volatile PlaylistExpander	    expander;

    /**
     * Static so that receivers in the same process can read the result after LOADED or EXPANDED.
     * EXPAND and SAVE read it as their input.
     */
    private static Playlist	    currentPlaylist;


    public Audio83666_PlaylistManager() {

        // IntentService uses this name for its worker thread.
        super("Audio83666_PlaylistManager");

    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Getters and Setters
    //////////////////////////////////////////////////////////////////////////////////////////

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Seeds the playlist that a later EXPAND or SAVE will work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Static helper methods
    //////////////////////////////////////////////////////////////////////////////////////////

    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the persisted status and not the instance field, so it works from any component,
        // even when no service instance exists.
        return readStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStoredStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStoredStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Must use the same preferences file and key as setStatus.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper contextWrapper) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = contextWrapper
                .getSharedPreferences("com.draralio.king.james.bible.free.Audio83666.PlaylistManager", MODE_PRIVATE);
        // An absent key yields UNKNOWN. A stored string that is not a constant name makes valueOf
        // throw IllegalArgumentException.
        if (preferences != null && preferences.contains("STATUS")) {
            String statusStr = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusStr);
        }

        return result;

    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Overrides
    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel can
        // reach a job the worker is busy with. A queued cancel would only run after that job.
        if (intent != null) {
            String actionStr = intent.getAction();
            if (ACTION_CANCEL.equals(actionStr)) {
                cancelled = true;
                if (playlistFile != null) {
                    // The store is stopped by writing its taskState field directly, and the
                    // expander through cancel().
                    playlistFile.taskState = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service also leads to onDestroy, which cancels any store or
                // expander still pending or running.
                stopSelf();
            }
        }
        // CANCEL is still handed to super and queued, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A store in the middle of a save is left running. Loads are cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.taskState = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String actionStr = intent.getAction();
            if (ACTION_LOAD.equals(actionStr)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24*60*60*1000 = 86,400,000 ms, one day.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAge);

                    // Any cancellation signal discards the result, even a playlist that loaded
                    // successfully.
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (loadedPlaylist != null) {
                            broadcastLoaded(loadedPlaylist, filename);
                        }
                        else {
                            // Carries whatever status loadPlaylist left, such as STALE, NOT_FOUND
                            // or ERROR_LOADING, so receivers can tell why.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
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
            else if (ACTION_EXPAND.equals(actionStr)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Requires an earlier load or setCurrentPlaylist. When the value is null, the job
                // reports ERROR_EXPANDING with neither a filename nor an id.
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;

                if (playlist != null) {
                    String playlistId = playlist.getId();

                    // Each id defaults to 0, and getStringArray throws Resources.NotFoundException
                    // for an id that does not exist, so all four extras are needed.
                    int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean savePlaylist = false;
                    // A null filename still reads the flag. savePlaylist then rejects the filename
                    // and reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Copies folder, title, description and repeat mode from the source
                            // playlist, then adds tracks from the four arrays.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesArrayResId);
                                String[] titles = resources.getStringArray(titlesArrayResId);
                                String[] descriptions = resources.getStringArray(descriptionsArrayResId);
                                String[] trackTypes = resources.getStringArray(trackTypesArrayResId);
                                expandedPlaylist = expander.setFolder(playlist.getFolder()).setTitle(playlist.getTitle()).setDescription(playlist.getDescription()).setRepeatMode(playlist.getRepeatMode()).addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation wins over a playlist that was already built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                    else if (expandedPlaylist != null) {
                        // Status and broadcast come before the save, so listeners get the playlist
                        // before it is written. The save then moves status on to SAVING, then
                        // SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        if (savePlaylist) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            }
            else if (ACTION_SAVE.equals(actionStr)) {
                // savePlaylist sets SAVING again itself. A null playlist or filename ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(actionStr)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////////////////
    private Playlist loadPlaylist(String filename, long maxAge) {

        // Returns a playlist only in the FRESH case. Stale, missing, failed or cancelled loads all
        // return null.
        Playlist playlist = null;

        playlistFile = new PlaylistFileStore();

        if (playlistFile != null) {
            try {
                // The time is taken before the load, so the time spent reading does not count
                // toward the age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long age = now - playlistFile.timestamp;
                    // A maxAge of 0 or less disables the check. Example: with maxAge 86,400,000
                    // and a timestamp 90,000,000 ms before now, the age exceeds the limit and the
                    // result is STALE. A timestamp in the future gives a negative age, which is
                    // also STALE.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistFile.isFailed()) {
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

        return playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Replacing the field lets onStartCommand cancel this save.
            playlistFile = new PlaylistFileStore(playlist);

            if (playlistFile == null) {
                return;
            }

            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);
                // Returning here skips the error reporting below. An IOException falls through to
                // it.
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    /**
     * commit() writes synchronously, so readStoredStatus sees the new value as soon as this
     * returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.draralio.king.james.bible.free.Audio83666.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    private void broadcastLoaded(Playlist playlist, String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending, so a receiver calling getCurrentPlaylist gets this playlist.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
        sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Status tells receivers which failure or cancellation happened. A null filename or id is
        // simply left out.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }


}
