/*
 * Runs load, expand and save requests for a playlist one at a time on a background worker, and
 * keeps the result in a static current playlist that other components read and replace. A LOAD
 * reads a file and checks its age; a playlist that is not loaded is announced rather than treated
 * as an error, so a listener can follow with an EXPAND that rebuilds the playlist from four
 * string-array resources and may save it. Each step records its status both in a volatile field
 * and in private preferences, so static helpers can query it from any context. A CANCEL intent is
 * handled on the main thread: it raises a flag and stops the store or expander in flight.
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
 * An {@link IntentService} that loads, expands and saves the current playlist
 * on its worker thread and reports the results by broadcast.
 */
public class Audio83660_PlaylistManager extends IntentService
{
    /**
     * Status of this service.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * The current playlist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Returns the playlist last produced by a LOAD or EXPAND or passed to setCurrentPlaylist; it
     * is null until one of those happens.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }


    /**
     * Set by a CANCEL intent and never cleared within this instance, so every later LOAD here ends
     * as CANCELLED_LOADING and every later EXPAND returns early.
     */
    private volatile boolean cancelled;
    /**
     * Latest file store, replaced by each load or save; volatile because onStartCommand and
     * onDestroy mark it cancelled from the main thread while the worker uses it.
     */
    private volatile PlaylistFileStore storage;
    /**
     * Expander for the current EXPAND, cancelled from the main thread in the same way as the
     * store.
     */
    private volatile PlaylistExpander expander;


    public Audio83660_PlaylistManager()
    {
        // The name labels the worker thread that runs onHandleIntent.
        super("Audio83660_PlaylistManager");
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
    }


    @Override
    public void onDestroy()
    {
        // Reads the volatile status written by the worker; status is SAVING from the start of a
        // SAVE request or a savePlaylist call until SAVED or ERROR_SAVING.
        if (status != PlaylistStatus.SAVING)
        {
            /**
             * Leave the store alone while a save is in progress.
             */
            if (storage != null && (storage.isPending() || storage.isRunning()))
            {
                /**
                 * Cancel the pending or running load.
                 */
                storage.taskState = TaskState.CANCELLED;
            }
        }

        // An expansion is cancelled whatever the status; the EXPAND branch then sees isCancelled
        // and reports CANCELLED_EXPANDING.
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Requests run in turn on the worker thread; an intent with any other action, including
        // CANCEL, which onStartCommand also passes on, matches no branch and is dropped.
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                // The file name is checked below; the age extra, if absent, defaults to 24 × 60 ×
                // 60 × 1000 = 86,400,000 ms, so a file saved more than a day ago counts as stale.
                final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");

                /**
                 * A maximum age in milliseconds of the playlist. If the file is older than
                 * this, it is considered STALE
                 */
                final long maxAgeMillisecs = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);

                // A null or empty name skips the store entirely and is reported as ERROR_LOADING.
                if (filename != null && !"".equals(filename))
                {
                    /**
                     * Load the playlist from the file
                     */
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation can arrive from the main thread during loadPlaylist, through
                    // the flag or by marking the store or expander; any of them turns the result
                    // into CANCELLED_LOADING even when a playlist was read.
                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled()))
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                /**
                                 * let others know that the playlist has been loaded
                                 */
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before sending, so a receiver
                                // reading getCurrentPlaylist sees the new one.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else
                        {
                            /**
                             * DON'T trigger an error here.
                             */
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The STATUS extra tells listeners why nothing was loaded, such as
                            // STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist.
                            broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Snapshot of the static field, so a concurrent setCurrentPlaylist cannot swap the
                // source mid-expansion; with no playlist there is nothing to expand and
                // ERROR_EXPANDING is reported without an id.
                final Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null)
                {
                    final String playlistId = sourcePlaylist.getId();

                    // All four resource ids must be supplied; a missing one defaults to 0, which
                    // getStringArray cannot resolve as a resource.
                    final int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int typesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                    // Saving is requested only for a non-empty name; a null name still gets
                    // through here and is then rejected by savePlaylist as ERROR_SAVING.
                    final boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    Playlist playlist = null;
                    if (!cancelled)
                    {
                        if (sourcePlaylist != null)
                        {
                            Resources resources = getResources();
                            if (resources != null)
                            {
                                // The new playlist keeps the source's id and title, and the
                                // builder below copies its description, both modes and its current
                                // index, then adds tracks from four parallel string arrays.
                                expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
                                if (expander != null)
                                {
                                    String[] files = resources.getStringArray(filesResId),
                                            titles = resources.getStringArray(titlesResId),
                                            descriptions = resources.getStringArray(descResId),
                                            trackTypes = resources.getStringArray(typesResId);
                                    playlist = expander.setDescription(sourcePlaylist.getDescription())
                                            .setRepeatMode(sourcePlaylist.getRepeatMode())
                                            .setPlaylistMode(sourcePlaylist.getPlaylistMode())
                                            .setCurrentIndex(sourcePlaylist.getCurrentIndex())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    }

                    // A cancel from the main thread may land while build runs, so the expander is
                    // checked afterwards; a cancelled expansion is never broadcast as expanded and
                    // never saved.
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
                            /**
                             * let others know that the playlist has been expanded
                             */
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        /**
                         * save, if so desired
                         */
                        if (saveAfterExpanding)
                        {
                            // The save runs after the EXPANDED broadcast and sends its own
                            // PLAYLIST_SAVED or ERROR broadcast.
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
            else if ("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                // A null current playlist or a missing name ends as ERROR_SAVING inside
                // savePlaylist.
                savePlaylist(currentPlaylist, filename);
            }
        }
    }


    /**
     * Stores the status in the field and synchronously in private preferences through commit, so
     * loadStatus in another component sees it as soon as this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.draralio.king.james.bible.free.Audio83660.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }


    /**
     * Reads the persisted status without needing a service instance and returns UNKNOWN when
     * nothing is stored yet; because preferences outlive the service, it reports the last status
     * any instance set.
     */
    static PlaylistStatus loadStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.draralio.king.james.bible.free.Audio83660.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            if (preferences.contains("STATUS"))
            {
                status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }


    /**
     * Sends the ERROR broadcast carrying the current status name, so callers set the status first;
     * the file name and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }


    /**
     * Load the playlist from a file.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;

        // Kept in the field so that a cancel from the main thread can reach the running load.
        storage = new PlaylistFileStore();
        if (storage != null)
        {
            try
            {
                // The clock is read before loading, and the age is this time minus the timestamp
                // stored with the playlist.
                long archivedMillisecs = System.currentTimeMillis();
                storage.load(this, filename);

                if (!storage.isCancelled() && !storage.isFailed())
                {
                    /**
                     * Check the age of the loaded playlist.
                     */
                    long playlistAge = archivedMillisecs - storage.timestamp;
                    // A limit of zero or less disables the check. With the default 86,400,000 ms,
                    // a file stamped 7,200,000 ms before the read is fresh; one stamped 90,000,000
                    // ms before, or stamped later than the read so the age is negative, is stale
                    // and yields null.
                    if (maxAgeMillisecs <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillisecs))
                    {
                        /**
                         * The playlist is not stale. It is fresh.
                         */
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        /**
                         * The playlist is stale
                         */
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (storage.isFailed())
                {
                    // A store that was cancelled but did not fail sets no status here, leaving
                    // LOADING for the caller's cancellation check.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // A missing file returns null with NOT_FOUND, which the LOAD branch announces as
                // not loaded rather than as an error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Save a playlist to a file.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        // Exactly one outcome is broadcast: PLAYLIST_SAVED after save returns, or ERROR with
        // ERROR_SAVING when an argument is missing or save throws.
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename))
        {
            // SAVING tells onDestroy to leave this store running.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFileStore(playlist);

            if (storage != null)
            {
                try
                {
                    storage.save(this, filename);
                    saved = true;

                    setStatus(PlaylistStatus.SAVED);

                    /**
                     * Let others know that the playlist has been saved
                     */
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (!saved)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * These helpers read the persisted status, so any component can call them without reaching the
     * service.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = Audio83660_PlaylistManager.loadStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }


    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = Audio83660_PlaylistManager.loadStatus(context);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }


    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = Audio83660_PlaylistManager.loadStatus(context);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }


    /**
     * Replaces the static playlist that serves as the source of the next EXPAND and the target of
     * the next SAVE.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread before the intent is queued, which lets CANCEL
        // interrupt a request already running on the worker.
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.action.CANCEL".equals(action))
            {
                // The flag covers steps not yet started, while marking the store and cancelling
                // the expander reach work in progress; unlike onDestroy, this marks the store
                // cancelled even during a save.
                cancelled = true;

                if (storage != null)
                {
                    storage.taskState = TaskState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued, but onHandleIntent has no branch for
        // it.
        return super.onStartCommand(intent, flags, startId);
    }


}
