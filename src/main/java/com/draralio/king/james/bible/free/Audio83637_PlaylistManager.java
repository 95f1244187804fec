/*
 * Runs playlist file work on an IntentService worker thread: LOAD reads a stored playlist and
 * checks its age, EXPAND builds a full playlist from the current one plus four string-array
 * resources, and SAVE writes the current playlist to a file. Results reach other components in two
 * ways: through the static current playlist, which is set before each LOADED or EXPANDED
 * broadcast, and through a status that setStatus writes to shared preferences before any broadcast
 * reads it. CANCEL is handled on the main thread in onStartCommand, so it can reach the running
 * file store or expander while the worker thread is busy. The volatile fields carry that state
 * between the two threads.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83637_PlaylistManager extends IntentService {

    // File for storing persistent data
    private static final String FILE = "com.draralio.king.james.bible.free.Audio83637.PlaylistManager";

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), the maximum file age LOAD uses when the
     * intent carries no EXTRA_MAX_AGE_MILLISECS.
     */
    private static final long MILLISECS_PER_DAY = 86400000;

    // IntentService actions
    private static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83637.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83637.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83637.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83637.PlaylistManager.action.CANCEL";

    // Intent extras
    public static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.ERROR";

    // Stored shared preferences
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static so a playlist outlives this service instance: LOAD and EXPAND store their result
     * here, EXPAND and SAVE read it, and listeners fetch it with getCurrentPlaylist after a LOADED
     * or EXPANDED broadcast.
     */
    private static Playlist currentPlaylist;
    /**
     * The worker's latest status; other components read the copy in shared preferences through
     * readStatus, and broadcastError sends this field's name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistFileStore playlistFile;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread by
     * onHandleIntent, so volatile makes the write visible there without locking.
     */
    private volatile boolean cancelled;

    /*
     * Static methods
     */

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when the preferences or the key are absent. Otherwise the stored name,
     * written only by setStatus as status.name(), is turned back into the enum; Enum.valueOf
     * throws IllegalArgumentException for any name that is not a constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(FILE, MODE_PRIVATE);

        if (preferences != null && preferences.contains(PREF_STATUS)) {

            // Use the status that is saved in the shared preferences

            result = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving; an EXPAND can end with a
     * save when EXTRA_SAVE_AFTER_EXPANDING is set.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /*
     * Lifecycle methods
     */

    public Audio83637_PlaylistManager() {
        super("Audio83637_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, so CANCEL
     * acts at once instead of waiting behind a long load or expand. The CANCEL intent is still
     * queued by super, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // Set before the tasks are marked, so a worker that checks this flag after its
                // task returns reports a cancel even if no task object exists yet.
                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.taskState = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Zero or a negative value turns the age check off in loadPlaylist; an absent
                // extra means one day.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);
                // A null or empty name fails at once with ERROR_LOADING; the error broadcast then
                // carries no filename extra when the name was null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after loadPlaylist returns and wins over its result,
                    // so a cancelled load never sets the current playlist.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    } else {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is stored before the broadcast is sent, so a receiver
                            // calling getCurrentPlaylist sees it; the status stays FRESH as
                            // loadPlaylist left it.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The template is whatever the last LOAD, EXPAND or setCurrentPlaylist stored;
                // with none, the else branch reports ERROR_EXPANDING with neither extra.
                final Playlist template = getCurrentPlaylist();
                if (template != null) {
                    final String playlistId = template.getId();
                    // Callers must pass all four resource ids: the default 0 is not a valid
                    // resource id, and Resources.getStringArray throws Resources.NotFoundException
                    // for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // False when the filename is empty or the flag is absent. A null filename
                    // passes this test; savePlaylist then rejects it and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;
                    // A cancel that arrived before expansion starts skips the resource reads
                    // entirely, and the return also skips any save.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, template.getId());
                        return;
                    } else {
                        playlist = expandPlaylist(template, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    }
                    // A cancelled expander is reported as CANCELLED_EXPANDING even if build()
                    // still returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Same order as for LOAD: the current playlist is set before the
                            // EXPANDED broadcast goes out.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save comes after the EXPANDED broadcast, so listeners see the
                        // expanded playlist first and then a SAVED or ERROR broadcast; the status
                        // moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist itself handles a null current playlist or a missing filename by
                // reporting ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the file loads, is neither cancelled nor failed, and is fresh
     * enough. The clock is read before load, so load time is not counted as age. Example: with a
     * max age of 86400000 and a timestamp 90000000 ms before that moment, fileAge 90000000 exceeds
     * the limit, so the status is STALE and null is returned. A future timestamp gives a negative
     * age and is also STALE, while a max age of 0 accepts any age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;

        // Read the file
        playlistFile = new PlaylistFileStore();
        // The store lives in a field rather than a local so onStartCommand and onDestroy can
        // cancel it while load runs.
        if (playlistFile != null) {
            try {
                long currentTime = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled load leaves the status alone so onHandleIntent can report
                // CANCELLED_LOADING; only a failed load becomes ERROR_LOADING.
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    // Nothing was loaded
                    if (!playlistFile.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long fileAge = currentTime - playlistFile.timestamp;
                    if (maxAgeMillisecs > 0 && (fileAge < 0 || fileAge > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException and is caught first, so a
                // missing file reports NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Builds a new playlist that copies the template's id, name, title, repeat mode, playlist mode
     * and description, then adds tracks from the four string arrays. Returns null when the
     * template or resources are null. The expander is kept in a field so a cancel can reach it
     * during build().
     */
    private Playlist expandPlaylist(Playlist template, int filesResId, int titlesResId, int descriptionsResId,
                                    int trackTypesResId) {
        Playlist result = null;
        if (template != null) {
            Resources resources = getResources();
            if (resources != null) {
                playlistExpander = new PlaylistExpander(template.getId(), template.getName());
                if (playlistExpander != null) {
                    String[] files = resources.getStringArray(filesResId);
                    String[] titles = resources.getStringArray(titlesResId);
                    String[] descriptions = resources.getStringArray(descriptionsResId);
                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                    result = playlistExpander.setTitle(template.getTitle()).setRepeatMode(template.getRepeatMode()).
                            setPlaylistMode(template.getPlaylistMode()).setDescription(template.getDescription()).
                            addTracks(files, titles, descriptions, trackTypes).build();
                }
            }
        }
        return result;
    }

    /**
     * Reports ERROR_SAVING with an error broadcast in three cases: the playlist is null, the
     * filename is null or empty, or save throws IOException. A successful save returns early after
     * the SAVED broadcast, so only those cases reach the closing lines.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field points later cancels at this save store: onStartCommand still
            // marks it CANCELLED, but onDestroy skips it while the status is SAVING.
            playlistFile = new PlaylistFileStore(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit() writes synchronously, so the new status is stored before the caller goes on to
     * broadcast, and a listener calling readStatus sees it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Write status to shared preferences, so it can be read by readStatus()
        SharedPreferences preferences = getSharedPreferences(FILE, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the status field, so each caller sets the status first; a null
     * filename or playlist id leaves that extra out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        // Load work is marked cancelled only if it is pending or running, and never while saving;
        // the expander is cancelled in any status if it is pending or running.
        if (status != PlaylistStatus.SAVING) {

            // Do not cancel saving, but any other file activity can be cancelled

            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())){
                playlistFile.taskState = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())){
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
}
