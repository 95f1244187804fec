/*
 * Runs playlist jobs one at a time on the IntentService worker thread. LOAD reads a saved playlist
 * through PlaylistFileStore and accepts it only if its timestamp is within a maximum age. EXPAND
 * builds a new playlist from four resource string arrays with PlaylistExpander, and SAVE writes
 * the current playlist to a named file. Jobs and other components share results through the static
 * currentPlaylist: LOAD and EXPAND replace it, and SAVE reads it. Each step is recorded by
 * setStatus, both in a field and in private SharedPreferences so the static is* helpers can query
 * it from any context, and outcomes are announced by broadcasts carrying the filename, playlist id
 * or status. CANCEL is acted on in onStartCommand on the main thread, which sets volatile flags
 * and marks the running file store or expander cancelled for the worker to see.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83649_PlaylistManager extends IntentService {

    /**
     * MEDIA is both the prefix for actions and broadcasts and the SharedPreferences file name, so
     * changing it changes the intent contract and where status is stored.
     */
    private static final String MEDIA =
            "com.draralio.king.james.bible.free.Audio83649.PlaylistManager";
    
    public static final String ACTION_CANCEL =
            MEDIA + ".action.CANCEL";

    public static final String ACTION_EXPAND =
            MEDIA + ".action.EXPAND";

    public static final String ACTION_LOAD =
            MEDIA + ".action.LOAD";

    public static final String ACTION_SAVE =
            MEDIA + ".action.SAVE";

    public static final String BROADCAST_PLAYLIST_ERROR =
            MEDIA + ".broadcast.ERROR";

    public static final String BROADCAST_PLAYLIST_EXPANDED =
            MEDIA + ".broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_LOADED =
            MEDIA + ".broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            MEDIA + ".broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED =
            MEDIA + ".broadcast.PLAYLIST_SAVED";

    /**
     * The extra keys use a different prefix from the actions, so senders and receivers must use
     * these constants rather than build names from MEDIA.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_FILENAME =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_FILES_RES_ID =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Read as a long; a value of zero or less turns off the age check in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_PLAYLIST_ID =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_STATUS =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";

    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_TITLES_RES_ID =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    /**
     * Written on the worker thread by setStatus and read on the main thread in onDestroy, hence
     * volatile; broadcastError also reads it, so it must be set before each error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Only ever set to true, in onStartCommand, and nothing in this class resets it, so after a
     * cancel every later LOAD or EXPAND handled by the same instance reports cancellation.
     */
    private volatile boolean cancelled;
    
    /**
     * Replaced by each load and save; onDestroy and CANCEL reach the current store through this
     * field to mark it cancelled.
     */
    private volatile PlaylistFileStore fileStore;
    
    /**
     * Set only while expanding, so CANCEL and onDestroy can stop a build in progress.
     */
    private volatile PlaylistExpander expander;
    
    /**
     * Static and shared by every caller in the process; LOAD and EXPAND publish here before
     * broadcasting, so receivers calling getCurrentPlaylist on the broadcast see the new playlist.
     */
    private static Playlist currentPlaylist;

    public Audio83649_PlaylistManager() {
        // The name identifies the IntentService's worker thread.
        super("Audio83649_PlaylistManager");
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist; 
    }

    /**
     * Returns the stored playlist only when the load succeeded and its age is acceptable;
     * otherwise it returns null with the reason in status: STALE, NOT_FOUND or ERROR_LOADING. If
     * the store reports cancelled without failing, status is left unchanged and null is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        
        Playlist nowPlaylist = null;
        
        fileStore = new PlaylistFileStore();
        
        if (fileStore != null) {
            try {
                // The reference time is taken before loading, so a slow read does not count
                // against the file's age.
                long now = System.currentTimeMillis();
                
                fileStore.load(this, filename);
                
                if (! fileStore.isCancelled() && ! fileStore.isFailed()) {
                    long ageMillis = now - fileStore.timestamp;
                    // Age must lie in [0, maxAgeMillis]; a timestamp later than now gives a
                    // negative age and is treated as stale. Example: maxAgeMillis 86400000 and a
                    // timestamp 7200000 ms before now give an age of 7200000, which passes, so the
                    // playlist is FRESH.
                    if (maxAgeMillis <= 0L || (ageMillis >= 0L && ageMillis <= maxAgeMillis)) {
                        nowPlaylist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return nowPlaylist;
    }

    /**
     * Reads the persisted status, so it works from any context in the app even while the service
     * is not running, and gives UNKNOWN when nothing is stored. valueOf throws
     * IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(android.content.ContextWrapper contextWrapper) {
        
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences sharedPreferences = 
                contextWrapper.getSharedPreferences(
                        MEDIA, android.content.Context.MODE_PRIVATE);
        
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    sharedPreferences.getString("STATUS", 
                            PlaylistStatus.UNKNOWN.name()));
        }
        
        return status; 
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips the store and goes straight to
     * ERROR_SAVING and an error broadcast. Success returns early after the SAVED broadcast, and an
     * IOException falls through to the same error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        
        if (playlist != null && filename != null && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            fileStore = new PlaylistFileStore(playlist);
            
            if (fileStore == null) return;

            try {
                fileStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
                
                return;
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }
        
        // Reached for invalid arguments and for IOException; the filename is passed on as given
        // and is left out of the broadcast when null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field first, then persists the name under "STATUS" with commit(), which writes
     * synchronously, so the static is* helpers read the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        
        this.status = status;
        
        SharedPreferences sharedPreferences = 
                getSharedPreferences(
                        MEDIA, android.content.Context.MODE_PRIVATE);
        
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = 
                    sharedPreferences.edit();
        
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The EXTRA_STATUS value comes from the status field, so callers set the error status first; a
     * null filename or id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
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

    /**
     * All three checks read the persisted status rather than the field, so they need only a
     * context.
     */
    static boolean isExpanding(android.content.ContextWrapper contextWrapper) {
    
        PlaylistStatus status = readStatus(contextWrapper);
    
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(android.content.ContextWrapper contextWrapper) {
    
        PlaylistStatus status = readStatus(contextWrapper);
    
        // EXPANDING also counts as loading here, and isSaving counts it as saving too.
        return (status == PlaylistStatus.LOADING 
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(android.content.ContextWrapper contextWrapper) {
    
        PlaylistStatus status = readStatus(contextWrapper);
    
        return (status == PlaylistStatus.SAVING 
                || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A store is not cancelled while SAVING, so a save in progress can finish writing; the
        // expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null) {
                if (fileStore.isRunning() || fileStore.isPending()) {
                    fileStore.taskState = TaskState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // Set before the filename is checked, so isLoading reports true at once, even for
                // a request that then fails.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age: one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename != null && ! "".equals(filename)) {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    
                    // Cancellation takes priority over any result: a playlist loaded before the
                    // cancel took effect is dropped and CANCELLED_LOADING is broadcast.
                    if (cancelled 
                            || fileStore != null && fileStore.isCancelled()
                            || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast is sent, so receivers that read
                            // getCurrentPlaylist see this playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // NOT_LOADED is not an error broadcast; it carries the status loadPlaylist
                        // left, such as STALE or NOT_FOUND, together with the filename.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on whatever LOAD or an earlier EXPAND left in the static; with
                // none, it ends in ERROR_EXPANDING with neither filename nor id.
                Playlist playlist2expand = currentPlaylist;
                
                if (playlist2expand != null) {
                    // Each resource id defaults to 0 when missing, and getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so all four must
                    // be supplied.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0); 
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String orgsFilename = intent.getStringExtra(EXTRA_FILENAME); 
                    // An empty filename forces no save, but a null filename does not; with the
                    // flag set, savePlaylist then gets null and records ERROR_SAVING.
                    boolean saveAfterExpanding = 
                            ("".equals(orgsFilename) ? false 
                                    : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    
                    Playlist result = null;
                    
                    // Checked before any resources are read, so a cancel that arrived earlier
                    // skips the build entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist2expand.getId());
                        return;
                    }
                    else if (playlist2expand != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new playlist keeps the original's id and name and copies its
                            // description, repeat mode, playlist mode and current index; only the
                            // tracks come from the four arrays.
                            expander = new PlaylistExpander(playlist2expand.getId(), playlist2expand.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                result = expander.setDescription(
                                        playlist2expand.getDescription())
                                        .setRepeatMode(playlist2expand.getRepeatMode())
                                        .setPlaylistMode(playlist2expand.getPlaylistMode())
                                        .setCurrentIndex(playlist2expand.getCurrentIndex())
                                        .addTracks(
                                                files,
                                                titles,
                                                descriptions,
                                                trackTypes)
                                        .build();
                            }
                        }
                    }
                                             
                    // The expander can be cancelled from the main thread during the build; this is
                    // checked before the result, so a result returned after a cancel is not
                    // published.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist2expand.getId());
                    }
                    else if (result != null) {
                        // Status moves to EXPANDED, then to SAVING and SAVED or ERROR_SAVING when
                        // a save follows; the EXPANDED broadcast goes out before the save starts.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (result != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = result;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        
                        if (saveAfterExpanding) {
                            savePlaylist(result, orgsFilename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist2expand.getId());
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and reports its own outcome, including
                // ERROR_SAVING when no playlist is current or the name is missing.
                setStatus(PlaylistStatus.SAVING);
                
                Playlist playlist = currentPlaylist;
                String name = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, name);
            }
            // Cancelling is handled in onStartCommand().
            else if (ACTION_CANCEL.equals(action)) {}
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued for onHandleIntent, so a cancel
        // reaches a job that is still running instead of waiting behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.taskState = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent is still passed to super below, and onHandleIntent ignores it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
