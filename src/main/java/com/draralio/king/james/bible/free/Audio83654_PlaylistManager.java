/*
 * An IntentService that loads, expands and saves one playlist on its worker thread, keeping the
 * result in a static field that other components read through getCurrentPlaylist. LOAD reads a
 * saved file and keeps it only if it is fresh enough. EXPAND needs a playlist already in the
 * static field, whether from LOAD or setPlaylist, and rebuilds it from four string-array
 * resources, saving it afterwards if asked. Each step writes its status to a volatile field and to
 * private SharedPreferences, so the static helpers can query progress from any context, and each
 * outcome is announced by a broadcast. Cancel requests are handled in onStartCommand on the main
 * thread, where they set a flag and cancel the running file store or expander task; the worker
 * checks both after its long steps.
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

public class Audio83654_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and by callers in the process, so it outlives the service. Only a
     * successful LOAD or EXPAND, or setPlaylist, replaces it.
     */
    private static Playlist playlist = null;

    /**
     * Volatile because the worker thread writes these tasks while onStartCommand and onDestroy
     * read them on the main thread. Each load or save replaces the file store with a new one.
     */
    private volatile PlaylistFileStore playlistFile;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Mirrors the persisted status; broadcastError reads it for the STATUS extra, and onDestroy
     * reads it to decide whether to cancel the file task.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only onStartCommand assigns this, and only to true, so once set it holds for the rest of
     * this instance and later LOAD or EXPAND intents also end as cancelled.
     */
    private volatile boolean cancelled;

    public Audio83654_PlaylistManager() {
        super("Audio83654_PlaylistManager");
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel reaches
     * tasks that onHandleIntent is still running; the CANCEL intent is still passed on to super
     * and queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            if ("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;
                if (playlistFile != null) playlistFile.taskState = TaskState.CANCELLED;
                if (playlistExpander != null) playlistExpander.cancel();
                // Stopping the service leads to onDestroy, which cancels any task still pending or
                // running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            String action = intent.getAction();

            if ("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                // The default maximum age is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
                long maxAgeInMilliseconds = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",1000L * 60L * 60L * 24L);
                // A missing or empty name fails at once, and the error broadcast carries whatever
                // name was given.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // This local shadows the static field, which changes only when the load
                    // succeeds below.
                    Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);

                    // A cancel request or a cancelled task ends the load.
                    if (cancelled || playlistFile != null && playlistFile.isCancelled() || playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // The not-loaded broadcast carries the status set by loadPlaylist (STALE,
                        // NOT_FOUND or ERROR_LOADING), so receivers can tell why.
                        if (playlist == null) { // Not loaded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        } else { // Loaded successfully
                            if (playlist != null) {
                                // Broadcast that playlist loaded
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The status stays FRESH as loadPlaylist left it; receivers read
                                // the playlist through getCurrentPlaylist.
                                Audio83654_PlaylistManager.playlist = playlist;
                                broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                    }
                }
            } else if ("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from whatever playlist is current; without one it fails with
                // ERROR_EXPANDING.
                Playlist playlist = Audio83654_PlaylistManager.playlist;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {

                    String playlistId = playlist.getId();
                    // All four resource ids are needed: getStringArray is called with each one,
                    // including the default 0, and nothing here catches a failed lookup.
                    int filesResourceId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResourceId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResourceId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                    boolean shouldSave = false;

                    // A null filename also passes this check, because "".equals(null) is false;
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        shouldSave = intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // Checked before any resource arrays are read, so a cancel that arrives before
                    // this point skips the build.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesResourceId);
                                String[] titles = res.getStringArray(titlesResourceId);
                                String[] descriptions = res.getStringArray(descriptionsResourceId);
                                String[] trackTypes = res.getStringArray(trackTypesResourceId);

                                // The expander takes track index, modes and description from the loaded
                                // playlist and tracks from the four resource arrays.
                                playlist = playlistExpander.setCurrentIndex(playlist.getCurrentIndex()).setRepeatMode(playlist.getRepeatMode()).setPlaylistMode(playlist.getPlaylistMode()).setDescription(playlist.getDescription()).addTracks(files, titles, descriptions, trackTypes).build();
                            } else
                                playlist = null;
                        } else
                            playlist = null;
                    }

                    // A cancelled expander means the expansion was cancelled.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist == null) { // Not expanded
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        } else { // Expanded successfully
                            // The status is set before the static field is replaced and the
                            // broadcast is sent, so receivers see EXPANDED together with the new
                            // playlist.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                // Broadcast that playlist expanded
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                Audio83654_PlaylistManager.playlist = playlist;
                                broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // Saving runs after the expanded broadcast and swaps in a new file
                            // store task.
                            if (shouldSave) {
                                savePlaylist(playlist, filename);
                            }
                        }
                    }
                }
            }
            else if ("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // A null current playlist makes savePlaylist report ERROR_SAVING.
                Playlist playlist = Audio83654_PlaylistManager.playlist;
                String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if ("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Returns the stored playlist only if the file store task succeeds and the file is fresh; on
     * every other path it returns null with a status that gives the reason.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        Playlist playlist = null;

        // Create the file store task
        playlistFile = new PlaylistFileStore();
        if (playlistFile == null) return null;
        try {
            // A playlist saved longer ago than the maximum age is stale
            long now = System.currentTimeMillis();
            playlistFile.load(this, filename);

            // Nothing to read if the task was cancelled or failed.
            if (playlistFile.isFailed() && !playlistFile.isCancelled())
                setStatus(PlaylistStatus.ERROR_LOADING);
            if (playlistFile.isCancelled() || playlistFile.isFailed())
                return null;

            // With the one-day default, a file saved two hours ago gives 7,200,000 < 86,400,000
            // and is FRESH. A timestamp in the future gives a negative value, which counts as
            // stale, and a maximum age of zero or less turns the check off.
            long elapsed = now - playlistFile.timestamp;
            if (maxAgeInMilliseconds > 0L && (elapsed < 0L || elapsed > maxAgeInMilliseconds)) {
                setStatus(PlaylistStatus.STALE);
            } else {
                playlist = playlistFile.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
        } catch (FileNotFoundException fnfe) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so callers get the last state even after the service is gone;
     * Enum.valueOf throws if the stored name is not a PlaylistStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus value = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.draralio.king.james.bible.free.Audio83654.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
            value = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return value;
    }

    static Playlist getCurrentPlaylist()
    {
        return playlist;
    }

    static void setPlaylist(Playlist playlist)
    {
        Audio83654_PlaylistManager.playlist = playlist;
    }

    /**
     * A null playlist, a null or empty name, or an IOException all fall through to ERROR_SAVING
     * and an error broadcast; only a successful save returns early.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFileStore(playlist);
            if (playlistFile == null) return;
            try
            {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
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
     * commit writes synchronously, so getStatus sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences("com.draralio.king.james.bible.free.Audio83654.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            if (sharedPreferencesEditor != null) {
                sharedPreferencesEditor.putString("STATUS", status.name());
                sharedPreferencesEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so setStatus must be called before this.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Both helpers read the persisted status through getStatus, not the instance field.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        // The service is being created
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The service is no longer used and is being destroyed
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.taskState = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
}
