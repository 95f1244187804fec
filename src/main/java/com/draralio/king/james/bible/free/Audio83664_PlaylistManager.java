/*
 * Loads, expands and saves a playlist in the background, one queued request at a time, and reports
 * each outcome as a broadcast. onHandleIntent dispatches on the action: LOAD reads a stored file
 * and checks its age, EXPAND builds a new playlist from string-array resources using the current
 * playlist's settings, and SAVE writes the current playlist to a file. The resulting playlist
 * lives in a static field shared across service instances. The step reached is kept both in a
 * volatile field and in shared preferences, so other components can poll it through readStatus. A
 * CANCEL request is caught in onStartCommand, before it is queued, so it can flag work the worker
 * thread is already running.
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

public class Audio83664_PlaylistManager extends IntentService {

    /**
     * Static so the playlist outlives each service instance; LOAD and EXPAND set it, SAVE and
     * EXPAND read it, and other classes reach it through the two accessors below.
     */
    private static Playlist currentPlaylist;

    /**
     * Set on the main thread by onStartCommand and read on the worker thread in onHandleIntent,
     * hence volatile; nothing resets it, so once set it stays true for this instance.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written by setStatus; broadcastError sends its name, so
     * setStatus must run before each error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced for each load or save; onDestroy and onStartCommand mark it cancelled from the main
     * thread.
     */
    private volatile PlaylistFileStore playlistStorage;

    /**
     * Created for each EXPAND; onDestroy or a CANCEL request cancels it from the main thread.
     */
    private volatile PlaylistExpander playlistExpander;

    public Audio83664_PlaylistManager() {
        // The simple class name becomes the name of the worker thread.
        super(Audio83664_PlaylistManager.class.getSimpleName());
    }

    /***
     * Returns the Playlist an instance of the last PlaylistManager service stored.
     *
     * @return the saved Playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /***
     * Sets the current Playlist.
     *
     * @param playlist the playlist to place in memory
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the status persisted by setStatus, so callers need no service instance; gives UNKNOWN
     * when nothing was stored. The stored string must be a PlaylistStatus constant name or valueOf
     * throws IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus state = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = c.getSharedPreferences("com.draralio.king.james.bible.free.Audio83664.PlaylistManager", Context.MODE_PRIVATE);
        if ((preferences != null) && preferences.contains("STATUS")) {
            state = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return state;
    }

    static boolean isExpanding(ContextWrapper c) {
        return readStatus(c) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as busy in both this group and the saving group below.
     */
    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A running or pending store task is cancelled only when no save is under way, so a save in
     * progress is left to finish; a running or pending expansion is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if ((playlistStorage != null) && (playlistStorage.isRunning() || playlistStorage.isPending())) {
                playlistStorage.taskState = TaskState.CANCELLED;
            }
        }
        if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /***
     * Saves the given playlist to the file named by <code>fileName</code> and broadcasts the result.
     *
     * @param fileName Name of the file to save the playlist in
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // Stays false for a null playlist, a null or empty name, or an IOException, and each of
        // these ends in ERROR_SAVING and an ERROR broadcast.
        boolean saved = false;
        if ((playlist != null) && (fileName != null) && (!"".equals(fileName))) {
            setStatus(PlaylistStatus.SAVING);
            playlistStorage = new PlaylistFileStore(playlist);
            if (playlistStorage != null) {
                try {
                    playlistStorage.save(this, fileName);
                    saved = true;
                    // SAVED is stored before the broadcast, so a receiver that calls readStatus
                    // already sees the finished state.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Sends the current status name so receivers can tell which step failed; file name and
     * playlist id are added only when non-null, so receivers must treat both extras as optional.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Updates the field and commits synchronously to shared preferences, so readStatus in another
     * component sees the value once this returns; the commit blocks the calling thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.draralio.king.james.bible.free.Audio83664.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Runs on the worker thread, one intent at a time; each branch stores a starting status first,
     * then ends in a final status and a broadcast, or two when an expand is followed by a save.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                // The default of 24*60*60*1000 is 86,400,000 ms; loadPlaylist treats zero or a
                // negative value as no age limit.
                final long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000); // Expire in one day
                if ((fileName == null) || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    final Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Cancellation outranks the load result: if any of the three flags is set, a
                    // playlist already read is discarded and never made current.
                    if (cancelled || ((playlistStorage != null) && playlistStorage.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(playlist);
                                i.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(i);
                            }
                        } else {
                            // A null playlist covers NOT_FOUND, STALE and ERROR_LOADING, and the
                            // status extra carries whichever loadPlaylist stored; for example
                            // STALE for a file stamped two days ago under the default limit.
                            Intent i = new Intent();
                            i.setAction("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
                            i.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(i);
                        }
                    }
                }
            } else if ("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // EXPAND needs a current playlist from an earlier LOAD or EXPAND or from
                // setCurrentPlaylist; without one it ends in ERROR_EXPANDING with neither file
                // name nor id.
                final Playlist selectedPlaylist = getCurrentPlaylist();
                if (selectedPlaylist != null) {
                    final String playlistId = selectedPlaylist.getId();
                    final int resIdFiles = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int resIdTitles = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int resIdDescriptions = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int resIdTrackTypes = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                    // Saving follows only when the extra is true and the name is not empty; a
                    // missing name still reaches savePlaylist, which rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(fileName)) && intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // The flag is checked once, before the expander exists; a cancel arriving
                    // later reaches the expander through cancel() and is detected below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, selectedPlaylist.getId());
                    } else if (selectedPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new PlaylistExpander(selectedPlaylist.getId(), selectedPlaylist.getName());
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(resIdFiles);
                                final String[] titles = resources.getStringArray(resIdTitles);
                                final String[] descriptions = resources.getStringArray(resIdDescriptions);
                                final String[] trackTypes = resources.getStringArray(resIdTrackTypes);
                                // The new playlist copies description, repeat mode, playlist mode
                                // and folder from the current one and takes its tracks from the
                                // four resource arrays.
                                playlist = playlistExpander.
                                        setDescription(selectedPlaylist.getDescription()).
                                        setRepeatMode(selectedPlaylist.getRepeatMode()).
                                        setPlaylistMode(selectedPlaylist.getPlaylistMode()).
                                        setFolder(selectedPlaylist.getFolder()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                    // Checks run in order: cancellation already reported, then cancellation of the
                    // expander, then success, and otherwise an expansion error.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported before the expander was created.
                    } else if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // EXPANDED is stored and broadcast before the optional save, which then
                        // moves the status on to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            intent2.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intent2);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.action.SAVE".equals(action)) {
                // Writes whatever playlist is current; savePlaylist sets SAVING again and handles
                // a null playlist or name.
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                savePlaylist(getCurrentPlaylist(), fileName);
            } else if ("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL reaches work already running
     * instead of waiting behind it; the CANCEL intent itself is still passed on and queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStorage != null) {
                    playlistStorage.taskState = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping leads to onDestroy, which cancels the expander again if it is still
                // running or pending.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the file loaded and is fresh; otherwise it returns null with
     * status NOT_FOUND, STALE or ERROR_LOADING, or leaves the status at LOADING when the store was
     * cancelled.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        playlistStorage = new PlaylistFileStore();
        if (playlistStorage != null) {
            try {
                // The clock is read before loading, so time spent reading the file does not count
                // toward its age.
                long now = System.currentTimeMillis();
                playlistStorage.load(this, fileName);
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
                    long age = now - playlistStorage.timestamp;
                    // With maxAge 86,400,000, a file stamped 3,600,000 ms ago is fresh and one
                    // stamped 90,000,000 ms ago is stale; a future timestamp gives a negative age,
                    // which counts as stale unless maxAge is zero or less.
                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        playlist = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStorage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
}
