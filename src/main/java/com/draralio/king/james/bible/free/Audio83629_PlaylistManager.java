/*
 * Runs playlist jobs one at a time on a worker thread: it loads a playlist file through
 * PlaylistFileStore, expands the current playlist with tracks from string-array resources through
 * PlaylistExpander, and saves a playlist back to a file. Each job reports its outcome by
 * broadcast. Jobs share two things: the static currentPlaylist, which is replaced before a LOADED
 * or EXPANDED broadcast goes out, and a status that setStatus stores both in a field and in
 * SharedPreferences. Because the status is stored, the static status helpers can answer from any
 * ContextWrapper. A CANCEL intent is handled on the main thread in onStartCommand, so it can reach
 * a store or expander that another job is using.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.IOException;

public class Audio83629_PlaylistManager extends IntentService {
    
    /**
     * Actions this service accepts. Each is handled in onHandleIntent, except CANCEL, which takes
     * effect in onStartCommand.
     */
    public static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83629.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83629.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83629.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83629.PlaylistManager.action.CANCEL";
    
    /**
     * Result broadcasts. Each is sent with CATEGORY_DEFAULT, and error broadcasts carry the status
     * name in EXTRA_STATUS.
     */
    public static final String ACTION_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = "com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.ERROR";
        
    public static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long number of milliseconds. A value of zero or less turns off the staleness check
     * in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RESID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RESID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RESID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RESID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_PLAYLIST_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Shared with the receivers, which read it through getCurrentPlaylist after a LOADED or
     * EXPANDED broadcast. It is written only by a successful load, a successful expand, or
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile PlaylistFileStore store;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;    
    
    public Audio83629_PlaylistManager() {
        super("Audio83629_PlaylistManager");
    }
    
    @Override
    public void onCreate() {                
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // A store that is saving is left running, so destroying the service does not cut a save
        // short. Any other pending or running store is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
           if (store != null)
            if (store.isPending() || store.isRunning())
                store.taskState = TaskState.CANCELLED;
        }
        if (expander != null)
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel acts at once even
        // while another job is running. The CANCEL intent is still passed on to super, queued, and
        // ignored by onHandleIntent.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Never reset, so a LOAD or EXPAND handled later by this instance reports a
                // cancel.
                cancelled = true;
                if (store != null)
                    store.taskState = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }                
        }
        return super.onStartCommand (intent, flags, startId);
    }
   
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 ms, which is 24 hours.
                final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, max_age_millisecs);
                    // Checked after loading finishes, so a cancel that arrives mid-load discards
                    // even a loaded playlist and reports CANCELLED_LOADING. An expander left
                    // cancelled by an earlier EXPAND in this instance also counts.
                    if (cancelled || (store != null && store.isCancelled()) || (expander !=null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loaded = new Intent();
                                loaded.setAction(ACTION_PLAYLIST_LOADED);
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so that receivers calling
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = playlist;
                                loaded.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loaded);
                            }
                        } else {
                            // The status here is whatever loadPlaylist left, such as STALE,
                            // NOT_FOUND or ERROR_LOADING, so listeners can tell why nothing
                            // loaded.
                            Intent not_loaded = new Intent();
                            not_loaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            not_loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            not_loaded.putExtra(EXTRA_STATUS, status.name());
                            not_loaded.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(not_loaded);
                        }
                    }
                } else {
                    // A missing or empty filename skips loading entirely.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Resources resources;
                // Expansion builds on currentPlaylist, so a load, or a call to setCurrentPlaylist,
                // must come first. Without one, the job ends with ERROR_EXPANDING and no ids.
                Playlist old_playlist = currentPlaylist;
                Playlist new_playlist = null;
                String playlist_id = null;
                if (old_playlist != null) {
                    playlist_id = old_playlist.getId();
                    final int files_resid = intent.getIntExtra(EXTRA_FILES_RESID, 0);
                    final int titles_resid = intent.getIntExtra(EXTRA_TITLES_RESID, 0);
                    final int descriptions_resid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESID, 0);
                    final int track_types_resid = intent.getIntExtra(EXTRA_TRACK_TYPES_RESID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename passes this check, but
                    // savePlaylist then rejects it with ERROR_SAVING.
                    final boolean save_playlist_after_expanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_PLAYLIST_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, old_playlist.getId());
                        return;
                    } else {
                        if (old_playlist != null) {
                            resources = getResources();
                            if (resources != null) {
                                // Stored in the field so that a CANCEL handled in onStartCommand
                                // can reach the expander while it builds.
                                expander = new PlaylistExpander(old_playlist.getId(), old_playlist.getName());
                                if (expander != null) {
                                    final String[] files = resources.getStringArray(files_resid);
                                    final String[] titles = resources.getStringArray(titles_resid);
                                    final String[] summaries = resources.getStringArray(descriptions_resid);
                                    final String[] track_types = resources.getStringArray(track_types_resid);
                                    // The new playlist keeps the old id and name, which go to the
                                    // constructor, and the old title, repeat mode, description and
                                    // playlist mode. The four resource arrays are then added as
                                    // tracks.
                                    new_playlist = expander.setTitle(old_playlist.getTitle()).
                                    setRepeatMode(old_playlist.getRepeatMode()).
                                    setDescription(old_playlist.getDescription()).
                                    setPlaylistMode(old_playlist.getPlaylistMode()).
                                    addTracks(files, titles, summaries, track_types).
                                    build();
                                }
                            }
                        }
                    }
                    // Catches a cancel that reached the expander while it was building; a cancel
                    // seen before expansion started has already returned above.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    } else {
                        if (new_playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (new_playlist != null) {
                                Intent expanded = new Intent();
                                expanded.setAction(ACTION_PLAYLIST_EXPANDED);
                                expanded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast, which carries the new playlist's
                                // id.
                                currentPlaylist = new_playlist;
                                expanded.putExtra(EXTRA_PLAYLIST_ID, new_playlist.getId());
                                sendBroadcast(expanded);
                            }
                            // Saving happens after the EXPANDED broadcast, so listeners hear of
                            // the expansion before the SAVED broadcast or a save error.
                            if (save_playlist_after_expanding)
                                savePlaylist(new_playlist, filename);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlist_id);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current. If there is none, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }
    
    /**
     * Returns a playlist only when the store loaded without cancel or failure and the saved
     * timestamp is fresh; otherwise it returns null and only records why in the status. Example:
     * with max age 86400000 and a timestamp 90000000 ms before now, the age is greater than the
     * maximum, so the result is STALE and null. A timestamp in the future gives a negative age and
     * is also stale.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist playlist = null;
        // Kept in the field so that a cancel or onDestroy can mark the store CANCELLED while it
        // loads.
        store = new PlaylistFileStore();
        if (store != null) {
            try {
                // Taken before loading, so time spent reading the file does not count toward the
                // age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp;
                    if ((max_age_millisecs > 0L) && ((age < 0) || (age > max_age_millisecs))) {    //  Stale list
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (java.io.FileNotFoundException exc) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (java.io.IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Reads the status that setStatus last committed, not the field, so it works without a running
     * service instance. Returns UNKNOWN when no status has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must match the preferences name used in setStatus.
        String preference_src = "com.draralio.king.james.bible.free.Audio83629.PlaylistManager";
        SharedPreferences preferences = cw.getSharedPreferences(preference_src, Context.MODE_PRIVATE);
        if (preferences != null) {
            String status_name = preferences.contains("STATUS") ? preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()) : null;
            if (status_name != null)
                status = PlaylistStatus.valueOf(status_name);
        }                        
        return status;
    }
    
    static void setCurrentPlaylist(Playlist Playlist) {
        currentPlaylist = Playlist;
    }
    
    /**
     * Needs a non-null playlist and a non-empty filename. On success it broadcasts SAVED; on an
     * IOException or bad arguments it broadcasts ERROR with ERROR_SAVING and the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set here as well because the expand path reaches this method without going through
            // ACTION_SAVE. It also makes onDestroy leave this store running.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistFileStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(ACTION_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }           
    }
    
    /**
     * commit() writes synchronously, so getStatus in another component sees the new value as soon
     * as this returns. The call blocks the worker thread, not the main thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        String preference_src = "com.draralio.king.james.bible.free.Audio83629.PlaylistManager";
        SharedPreferences preferences = getSharedPreferences(preference_src, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }            
    }      
    
    private void broadcastError(String filename, String playlist_id) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the current status field, so every caller sets the status before calling this, and
        // receivers learn the reason from it.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlist_id != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        sendBroadcast(broadcast);
    }
    
    /**
     * These helpers go by the stored status, so a LOADING, SAVING or EXPANDING value stays in
     * effect until the next setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        boolean loading_or_expanding = false;
        PlaylistStatus status = getStatus(cw);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            loading_or_expanding = true;
        }
        return loading_or_expanding;
    }
    
    static boolean isExpanding(ContextWrapper cw) {
        boolean expanding = false;
        PlaylistStatus status = getStatus(cw);
        if (status == PlaylistStatus.EXPANDING) {
            expanding = true;
        }
        return expanding;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        boolean saving_or_expanding = false;
        PlaylistStatus status = getStatus(cw);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            saving_or_expanding = true;
        }
        return saving_or_expanding;
    }
    
}
