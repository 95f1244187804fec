/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a broadcast. onHandleIntent dispatches on the intent action. Load
 * reads a file through PlaylistFileStore and checks its age. Expand builds a new playlist with
 * PlaylistExpander from the current playlist's settings plus tracks taken from four string-array
 * resources. Save writes the current playlist through PlaylistFileStore. A successful load or
 * expand stores its result in the static currentPlaylist before broadcasting, and every status
 * change goes through setStatus, which also persists it for the static getStatus, isLoading,
 * isSaving and isExpanding queries.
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

/**
 * Cancel requests arrive in onStartCommand on the main thread while onHandleIntent may be blocked
 * on the worker thread. For that reason the fields both threads touch are volatile.
 */
public class Audio83631_PlaylistManager extends IntentService
{
    /**
     * Request actions dispatched by onHandleIntent. ACTION_CANCEL does its work in onStartCommand
     * instead, because a queued intent would only reach the worker after the task it is meant to
     * stop.
     */
    public final static String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.action.LOAD";
    public final static String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.action.SAVE";
    public final static String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.action.EXPAND";
    public final static String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.action.CANCEL";

    /**
     * Result broadcasts, each sent with CATEGORY_DEFAULT. Failures of every kind share
     * ERROR_BROADCAST and are told apart by the Extra.STATUS value.
     */
    public final static String ERROR_BROADCAST = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.broadcast.ERROR";
    public final static String PLAYLIST_LOADED_BROADCAST = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public final static String PLAYLIST_NOT_LOADED_BROADCAST = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public final static String PLAYLIST_SAVED_BROADCAST = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public final static String PLAYLIST_EXPANDED_BROADCAST = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Name of the private shared-preferences file that holds the persisted status under
     * Preferences.STATUS.
     */
    private static final String PREFS = "com.draralio.king.james.bible.free.Audio83631.PlaylistManager";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. This fits in int arithmetic
     * before widening to long. It is used when a load intent has no MAX_AGE_MILLISECS extra.
     */
    private static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000;
    // Fields
    private volatile PlaylistFileStore playlistFile;
    /**
     * Replaced on each expand and read by onDestroy and onStartCommand to cancel a build that is
     * in progress.
     */
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last value passed to setStatus. broadcastError and the not-loaded
     * broadcast report it, and onDestroy checks it to avoid cancelling a save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // States
    private volatile boolean cancelled;

    // Properties
    private static Playlist currentPlaylist;

    /**
     * Intent extra keys used both in request intents and in the broadcasts this service sends.
     */
    public final static class Extra
    {
        public final static String FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
        public final static String STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
        public final static String MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
        public final static String FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
        public final static String TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
        public final static String DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        public final static String TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        public final static String PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
        public static final String SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    }

    /**
     * Key names inside the PREFS preferences file.
     */
    private final static class Preferences
    {
        public final static String STATUS = "STATUS";
    }

    // Constructor
    public Audio83631_PlaylistManager()
    {
        // Name given to the IntentService worker thread.
        super("Audio83631_PlaylistManager");
    }

    //region Public "Actions"

    // Get
    static Playlist getCurrentPlaylist()
    {
        // Static, so it outlives any one service instance. It holds the result of the last
        // successful load or expand, and the last value given to setCurrentPlaylist.
        return currentPlaylist;
    }

    /**
     * Reads the persisted status rather than the instance field, so callers can query it without a
     * running service. It returns UNKNOWN when the preferences are unavailable or hold no status.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;        ///< Default value

        SharedPreferences settings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (settings != null)
        {
            if (settings.contains(Preferences.STATUS))
            {
                // The stored string must be a PlaylistStatus constant name for valueOf to accept
                // it. setStatus only ever writes newValue.name().
                result = PlaylistStatus.valueOf(settings.getString(Preferences.STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    // Set
    static void setCurrentPlaylist(Playlist newValue)
    {
        currentPlaylist = newValue;
    }

    //endregion

    //region Private Methods

    /**
     * Loads a given playlist from a file.
     *
     * @param filename  - The file to load from.
     * @param maxAge    - The maximum age of the file before it's considered stale.
     *                  If the file is too old it will not be loaded.
     *
     * @return a Playlist object or null on error.
     *
     * @remarks Call this only from within onHandleIntent() since it blocks.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        // Stays null on every outcome except a fresh, successfully loaded file.
        Playlist result = null;

        // Load the playlist
        playlistFile = new PlaylistFileStore();
        if (playlistFile != null)
        {
            try
            {
                // The time is taken before the load, so the age is measured against when loading
                // began and the time spent reading does not count.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);

                if (!playlistFile.isCancelled() &&
                    !playlistFile.isFailed())
                {
                    long age = now - playlistFile.timestamp;
                    // A maxAge of zero or less disables the age check. Otherwise the age must lie
                    // in [0, maxAge]. With the default and a file stamped two hours ago, age =
                    // 7,200,000 ≤ 86,400,000, so the file is FRESH. A timestamp later than now
                    // gives a negative age and is treated as STALE.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge))
                    {
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        // Too old!
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistFile.isFailed())
                {
                    // When the store was cancelled but not failed, neither branch runs and the
                    // status stays at what the caller set. onHandleIntent then reports the
                    // cancellation itself.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // Checked before IOException because FileNotFoundException is its subclass. This
                // separates a missing file from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Saves a given playlist to a file.
     *
     * @param playlist  - The Playlist object to save.
     * @param filename  - The file to save to.
     *
     * @remarks Call this only from within onHandleIntent() since it blocks.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename skips the store entirely and reports
        // ERROR_SAVING, with the filename included only when it is non-null.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            playlistFile = new PlaylistFileStore(playlist);
            if (playlistFile != null)
            {
                try
                {
                    playlistFile.save(this, filename);
                    // SAVED is set only after save returns without throwing, and the success
                    // broadcast carries the filename so receivers can tell which file was written.
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcast = new Intent();
                    broadcast.setAction(PLAYLIST_SAVED_BROADCAST);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(Extra.FILENAME, filename);
                    sendBroadcast(broadcast);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the status and saves it to a shared preference.
     *
     * @param newValue  - The new status value to set.
     */
    private void setStatus(PlaylistStatus newValue)
    {
        // The field is updated first, so a broadcast built right after this call on the same
        // thread reports the new status.
        status = newValue;

        SharedPreferences settings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(Preferences.STATUS, newValue.name());
                // commit writes synchronously. The persisted value is therefore in place before
                // the broadcast that usually follows, and a receiver calling getStatus sees the
                // new state.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(ERROR_BROADCAST);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver learns the reason for the failure only from this status name, which is the
        // value most recently passed to setStatus.
        broadcast.putExtra(Extra.STATUS, status.name());
        // The filename and playlist id extras are added only when non-null, so receivers must
        // allow either one to be absent.
        if (filename != null)
        {
            broadcast.putExtra(Extra.FILENAME, filename);

        }

        if (playlistId != null)
        {
            broadcast.putExtra(Extra.PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcast);
    }

    //endregion

    //region Other Methods

    /**
     * Returns whether or not the playlist manager is currently expanding a playlist.
     *
     * @return true if we're expanding a playlist; false otherwise.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        // Based on the persisted status, so it stays true after the service stops if the last
        // status written was EXPANDING.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether or not the playlist manager is currently loading a playlist.
     *
     * @return true if we're loading or expanding a playlist; false otherwise.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading too.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether or not the playlist manager is currently saving a playlist.
     *
     * @return true if we're saving or expanding a playlist; false otherwise.
     */
    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as saving as well, since an expand can end with a save.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    //endregion

    //region Overrides

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Signals running or pending tasks to stop when the service is destroyed, for example after a
     * cancel request calls stopSelf. The file store is cancelled by setting its state directly,
     * while the expander uses its cancel method.
     */
    @Override
    public void onDestroy()
    {
        // Cancel the file task unless a save is in progress.
        if (status != PlaylistStatus.SAVING && playlistFile != null)
        {
            if (playlistFile.isRunning() || playlistFile.isPending())
            {
                playlistFile.taskState = TaskState.CANCELLED;
            }
        }

        if (expander != null)
        {
            if (expander.isRunning() || expander.isPending())
            {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order, so a load, an expand and a
     * save never overlap within one service instance.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            // Load the playlist.
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is persisted before the blocking read, so isLoading reports true while
                // the file is being read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(Extra.FILENAME);
                // If the intent has no MAX_AGE_MILLISECS extra, DEFAULT_MAX_AGE is used.
                final long maxAge = intent.getLongExtra(Extra.MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);

                if (filename != null && !"".equals(filename))
                {
                    final Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked before the result, so a cancel that arrives after
                    // the file was read still reports CANCELLED_LOADING and discards the playlist.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        // If it is a valid playlist, broadcast a PlaylistLoaded event
                        if (playlist != null)
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_LOADED_BROADCAST);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before sendBroadcast, because receivers fetch
                            // the playlist through getCurrentPlaylist rather than from the
                            // broadcast.
                            currentPlaylist = playlist;
                            broadcast.putExtra(Extra.FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    }
                    else
                    {
                        // Broadcast the fact we could not load the playlist.
                        Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason loadPlaylist recorded, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so the receiver can decide what to do next.
                        broadcast.putExtra(Extra.STATUS, status.name());
                        broadcast.putExtra(Extra.FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                }
                else
                {
                    // An empty or missing filename fails without touching the file store.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }

            // Expand the playlist.
            else if (ACTION_EXPAND.equals(action))
            {
                // An expand always needs a current playlist from an earlier load, expand or
                // setCurrentPlaylist. Without one it goes straight to ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null)
                {
                    // The id is captured before playlist is reassigned, so error broadcasts after
                    // a failed build can still name the playlist.
                    final String playlistId = playlist.getId();

                    // Each resource id defaults to 0 when missing, and Resources.getStringArray
                    // throws Resources.NotFoundException for an id it cannot find. All four extras
                    // are therefore effectively required.
                    final int folderResId = intent.getIntExtra(Extra.FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(Extra.TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(Extra.DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(Extra.TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(Extra.FILENAME);
                    // The save is requested only by the SAVE_AFTER_EXPANDING flag. A null filename
                    // passes the empty-string test, in which case savePlaylist then reports
                    // ERROR_SAVING. For example, FILENAME absent with the flag true gives
                    // saveAfterExpanding = true and an ERROR_SAVING broadcast after the expand.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(Extra.SAVE_AFTER_EXPANDING, false);

                    // Checked before building, so a cancel that arrives while earlier intents were
                    // still queued skips the expansion entirely.
                    if (cancelled)
                    {
                        // Cancelled by the user.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    }
                    else if (playlist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null)
                            {
                                final String[] files = resources.getStringArray(folderResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Folder, repeat mode, playlist mode and current index are carried
                                // over from the current playlist. The four arrays are added to the
                                // new playlist through addTracks.
                                playlist = expander
                                    .setFolder(playlist.getFolder())
                                    .setRepeatMode(playlist.getRepeatMode())
                                    .setPlaylistMode(playlist.getPlaylistMode())
                                    .setCurrentIndex(playlist.getCurrentIndex())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                            else
                            {
                                playlist = null;
                            }
                        }
                        else
                        {
                            playlist = null;
                        }
                    }
                    else
                    {
                        playlist = null;
                    }

                    // Checked after build, so a cancel that arrives during the build reports
                    // CANCELLED_EXPANDING and the built playlist is not published.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null)
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_EXPANDED_BROADCAST);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with loading, the shared playlist is replaced before broadcasting
                            // so receivers fetch the expanded one.
                            currentPlaylist = playlist;
                            broadcast.putExtra(Extra.PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // If requested, save the expanded playlist.
                        if (saveAfterExpanding)
                        {
                            // The save runs on the same worker thread after the expanded
                            // broadcast, so receivers may act on the new playlist before it is
                            // written.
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
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            // Save the current playlist.
            else if (ACTION_SAVE.equals(action))
            {
                // Saves whatever currentPlaylist holds when this intent is processed. If there is
                // none, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent.getStringExtra(Extra.FILENAME));
            }

            // Cancelling is handled in onStartCommand().
            else if (ACTION_CANCEL.equals(action))
            {
            }
        }
    }

    /**
     * Runs on the main thread as soon as the intent is delivered, before it is queued for
     * onHandleIntent. This lets a cancel reach the task that is currently blocking the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            if (ACTION_CANCEL.equals(intent.getAction()))
            {
                // Read by onHandleIntent on the worker thread at its load and expand checkpoints.
                cancelled = true;

                // Cancel any pending file operation.
                if (playlistFile != null)
                {
                    // The state is set directly, and the store itself is expected to notice
                    // CANCELLED while loading or saving.
                    playlistFile.taskState = TaskState.CANCELLED;
                }

                // If we're expanding, cancel the expansion operation.
                if (expander != null)
                {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued, where onHandleIntent matches it and
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    //endregion
}
