/*
 * Runs an IntentService that loads, expands and saves playlists one request at a time on its
 * worker thread. It persists each step's PlaylistStatus in private shared preferences, which
 * readStatus and the is... helpers read back, and it reports each outcome by broadcast. A loaded
 * or expanded Playlist is kept in the static currentPlaylist, which receivers read once they get a
 * LOADED or EXPANDED broadcast. EXPAND and SAVE both work on whatever currentPlaylist already
 * holds, so a load or setCurrentPlaylist must come first. CANCEL is acted on in onStartCommand on
 * the main thread, and onHandleIntent checks the cancel flags after its work.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Audio83638_PlaylistManager extends IntentService
{
    /**
     * Shared-preferences file where setStatus writes the status as an enum name under
     * PREFS_LOAD_STATUS, so that readStatus can turn it back with valueOf.
     */
    private static final String PREFS_NAME = "com.draralio.king.james.bible.free.Audio83638.PlaylistManager";
    private static final String PREFS_LOAD_STATUS = "STATUS";

    /**
     * A LOAD request needs EXTRA_FILENAME and may carry EXTRA_MAX_AGE_MILLISECS.
     */
    private static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83638.PlaylistManager.action.LOAD";

    /**
     * An EXPAND request rebuilds currentPlaylist from four string-array resource ids and may save
     * the result when EXTRA_SAVE_AFTER_EXPANDING and EXTRA_FILENAME are given.
     */
    private static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83638.PlaylistManager.action.EXPAND";

    /**
     * A SAVE request writes currentPlaylist to the file named by EXTRA_FILENAME.
     */
    private static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83638.PlaylistManager.action.SAVE";

    /**
     * CANCEL is public so other components can send it, and it takes effect in onStartCommand
     * rather than in onHandleIntent.
     */
    public static final String ACTION_CANCEL =
        "com.draralio.king.james.bible.free.Audio83638.PlaylistManager.action.CANCEL";

    /**
     * Carries only EXTRA_FILENAME, so receivers fetch the playlist itself through
     * getCurrentPlaylist.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
        "com.draralio.king.james.bible.free.Audio83638.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Carries EXTRA_STATUS, such as STALE or NOT_FOUND, which tells the receiver why no playlist
     * was loaded.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.draralio.king.james.bible.free.Audio83638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Carries EXTRA_PLAYLIST_ID, and the expanded playlist is already in currentPlaylist when this
     * goes out.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.draralio.king.james.bible.free.Audio83638.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED =
        "com.draralio.king.james.bible.free.Audio83638.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Always carries EXTRA_STATUS with the failing status, and adds the filename or playlist id
     * only when the caller passed one.
     */
    public static final String BROADCAST_ERROR =
        "com.draralio.king.james.bible.free.Audio83638.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME =
        "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";

    /**
     * A value of zero or less turns off the age check, and a missing extra defaults to one day in
     * milliseconds.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
        "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * This flag is ignored when EXTRA_FILENAME is the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The four *_RES_ID extras hold string-array resource ids and default to 0 when absent, so an
     * EXPAND request must supply all four.
     */
    public static final String EXTRA_FILES_RES_ID =
        "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
        "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Holds a PlaylistStatus name, which receivers parse with PlaylistStatus.valueOf.
     */
    public static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";

    public static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";

    /** Status of the playlist loading process **/
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Has a request to cancel been made? **/
    private volatile boolean cancelled;

    /**
     * This field is volatile because the worker thread replaces it on each load or save while
     * onStartCommand and onDestroy read it on the main thread to cancel it.
     */
    private volatile PlaylistFileStore store;

    /**
     * This field is volatile for the same reason as store: it is built on the worker thread and
     * cancelled from the main thread.
     */
    private volatile PlaylistExpander expander;

    /** Currently loaded Playlist **/
    private static Playlist currentPlaylist;

    /**
     * Stores the status of the playlist in the shared preferences.
     *
     * @param   newStatus  The status of the current playlist
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        // The in-memory copy is what broadcastError and the NOT_LOADED broadcast report.
        status = newStatus;

        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString(PREFS_LOAD_STATUS, newStatus.name());
                // commit writes synchronously, so a readStatus in another component sees the new
                // value as soon as this returns.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Extracts the routine for broadcasting an error to anyone listening.
     *
     * @param   filename    The filename associated with the processing which failed
     * @param   playlistId  The playlistId associated with the processing which failed
     */
    private void broadcastError(String filename, String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This reports the status current at call time, so every caller sets the failing status
        // first and then broadcasts.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Returns the current Playlist object being managed by the
     * PlaylistManager.
     *
     * @return  The current Playlist object
     */
    static Playlist getCurrentPlaylist()
    {
        // Because the field is static, the value outlives a single service instance and is visible
        // to receivers in the same process; it is null until a load, expand or setCurrentPlaylist
        // assigns it.
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist newPlaylist)
    {
        currentPlaylist = newPlaylist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
     * the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains(PREFS_LOAD_STATUS))
            {
                status = PlaylistStatus.valueOf(prefs.getString(PREFS_LOAD_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        final PlaylistStatus prefsStatus = readStatus(context);
        return (prefsStatus == PlaylistStatus.LOADING) ||
            (prefsStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        final PlaylistStatus prefsStatus = readStatus(context);
        return (prefsStatus == PlaylistStatus.SAVING) ||
            (prefsStatus == PlaylistStatus.EXPANDING);
    }

    public Audio83638_PlaylistManager()
    {
        // The name is given to the IntentService worker thread.
        super("Audio83638_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish
        if (status != PlaylistStatus.SAVING)
        {
            // If there's an active request to load playlist
            // data, then cancel it.
            if (store != null)
            {
                // This cancels a load or a save task, but only while the store is pending or
                // running, and never when the status is SAVING.
                if (store.isPending() || store.isRunning())
                {
                    store.taskState = TaskState.CANCELLED;
                }
            }
        }

        // If there's an active request to expand a playlist,
        // then cancel it.
        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
            {
                // Unlike the store, an expander is cancelled even while a save is in progress.
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Loads a playlist from a file.
     *
     * @param   filename    The filename where the playlist is stored
     * @param   maxAgeSecs  The maximum age in milliseconds for reusing a
     *                      cached copy of the playlist; zero or less
     *                      means no limit
     */
    private Playlist loadPlaylist(String filename, long maxAgeSecs)
    {
        // Stays null unless the file loads and is fresh, so the caller treats null as "not loaded"
        // and reads the status to learn why.
        Playlist loadedPlaylist = null;

        store = new PlaylistFileStore();
        if (store != null)
        {
            try
            {
                // The time is taken before load, so the time spent reading the file does not count
                // toward its age.
                final long nowSecs = System.currentTimeMillis();
                // load may throw FileNotFoundException, which is caught before the general
                // IOException because it is a subclass.
                store.load(this, filename);
                // A cancelled load leaves the status at LOADING, and the caller checks
                // for cancellation.
                if ( ! store.isCancelled() && ! store.isFailed())
                {
                    // Is the playlist file stale?
                    final long lastModifiedSecs = store.timestamp;
                    final long diffSecs = nowSecs - lastModifiedSecs;
                    // Worked example: with a max age of 86,400,000 ms, now at 100,000,000 and a
                    // timestamp of 20,000,000, the difference is 80,000,000, which gives FRESH. A
                    // timestamp later than now gives a negative difference, which counts as STALE.
                    if ((maxAgeSecs <= 0) || ((diffSecs > -1) && (diffSecs <= maxAgeSecs)))
                    {
                        loadedPlaylist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (store.isFailed())
                {
                    // A failed store that throws nothing ends here; a cancelled one keeps the
                    // LOADING status.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Saves a playlist to a file.
     *
     * @param   playlistToSave    The Playlist object that will be saved to a file
     * @param   filename          The filename where the playlist will be stored
     */
    private void savePlaylist(Playlist playlistToSave, String filename)
    {
        // success becomes true only after save returns, so invalid input and IOException both fall
        // through to ERROR_SAVING and an error broadcast.
        boolean success = false;

        // Any invalid inputs should be treated as fatal errors
        if ((playlistToSave != null) && (filename != null) && (filename.equals("") == false))
        {
            // SAVING is what onDestroy checks so that it leaves this write alone.
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistFileStore(playlistToSave);
            if (store != null)
            {
                try
                {
                    store.save(this, filename);
                    success = true;

                    setStatus(PlaylistStatus.SAVED);

                    final Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }

        if ( ! success)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            // IntentService hands each queued intent here in order on one worker thread, so a
            // load, expand and save never overlap.
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // The status becomes LOADING before the filename check, so isLoadingOrExpanding is
                // true for the whole request.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DateUtils.DAY_IN_MILLIS);

                if ((filename != null) && ( ! "".equals(filename)))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeSecs);
                    // A CANCEL that arrives during the load shows up through the flag or the
                    // store; an expander left over from an earlier expand in this instance also
                    // counts.
                    if (cancelled ||
                        ((store != null) && store.isCancelled()) ||
                        ((expander != null) && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                final Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // currentPlaylist is set before sending so that a receiver calling
                                // getCurrentPlaylist sees the new playlist.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);

                                sendBroadcast(loadedIntent);
                            }
                        }
                        else
                        {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND, ERROR_LOADING or whatever the
                            // load left, and receivers use it to decide what to do next.
                            loadedIntent.putExtra(EXTRA_STATUS, status.name());
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadedIntent);
                        }
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // The status becomes EXPANDING before currentPlaylist is checked, so isExpanding
                // is true even for a request that fails right away.
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist unexpandedPlaylist = getCurrentPlaylist();
                if (unexpandedPlaylist != null)
                {
                    final String playlistId = unexpandedPlaylist.getId();

                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes the empty-string test, so the save then runs
                    // and fails with ERROR_SAVING.
                    final boolean saveAfterExpanding = ( ! "".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;
                    // This catches a CANCEL that arrived before the expansion started.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                        return;
                    }
                    else
                    {
                        if (unexpandedPlaylist != null)
                        {
                            final Resources res = getResources();

                            if (res != null)
                            {
                                // The expander is put in the field before the build so that
                                // onStartCommand can cancel it partway through.
                                expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
                                if (expander != null)
                                {
                                    final String[] files = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);

                                    // The new playlist keeps the current track index and modes, and
                                    // its tracks come from the resource arrays.
                                    playlist = expander.setCurrentIndex(unexpandedPlaylist.getCurrentIndex())
                                        .setRepeatMode(unexpandedPlaylist.getRepeatMode())
                                        .setPlaylistMode(unexpandedPlaylist.getPlaylistMode())
                                        .setDescription(unexpandedPlaylist.getDescription())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                                }
                            }
                        }
                    }

                    // A cancel during the build wins over a built playlist.
                    if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null)
                        {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // currentPlaylist is replaced before the broadcast so that receivers
                            // read the expanded version.
                            currentPlaylist = playlist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

                            sendBroadcast(expandedIntent);
                        }

                        // The save runs after the EXPANDED broadcast, so listeners get EXPANDED
                        // first and then SAVED or ERROR.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // With no current playlist there is no playlist id to report, so both extras
                    // are left out.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist sets ERROR_SAVING itself when the playlist or filename is missing.
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Handled by onStartCommand
            }
        }
    }

    /**
     * This runs on the main thread before the intent is queued, so a CANCEL takes effect while
     * onHandleIntent is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                // If there's an active request to load playlist
                // data, then cancel it.
                if (store != null)
                {
                    // Unlike onDestroy, this cancels the store even during a save, and it does so
                    // without checking whether the task is pending or running.
                    store.taskState = TaskState.CANCELLED;
                }

                // If there's an active request to expand a playlist,
                // then cancel it.
                if (expander != null)
                {
                    expander.cancel();
                }

                // Make sure the background service is stopped.
                stopSelf();
            }
        }

        // The super call still queues the intent, and a queued CANCEL does nothing in
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
