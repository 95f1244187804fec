/*
 * Background worker that loads, expands and saves one playlist at a time, driven by LOAD, EXPAND,
 * SAVE and CANCEL intents. LOAD reads a file through PlaylistFileStore and keeps it only if it is
 * young enough. EXPAND rebuilds the shared current playlist from four parallel string-array
 * resources with PlaylistExpander and can save it afterwards, and SAVE writes the shared playlist
 * to a file. Each step records its PlaylistStatus both in a field and in private
 * SharedPreferences, so the static getStatus, isLoading, isExpanding and isSaving helpers work
 * with any ContextWrapper of the app. Results go out as broadcasts, while the playlist itself is
 * passed through the static currentPlaylist field rather than in the intent. CANCEL is acted on in
 * onStartCommand, which runs on the main thread while onHandleIntent runs on the worker thread, so
 * it can flag work already in progress.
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

public class Audio83632_PlaylistManager extends IntentService {
    /**
     * Flag indicates whether the operation was cancelled
     */
    private volatile boolean cancelled;
    
    /**
     * Status of the play list manager
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Loads and saves playlists
     */
    private volatile PlaylistFileStore playlistStore;

    /**
     * Expands resource arrays into playlist items
     */
    private volatile PlaylistExpander playlistExpander;
    
    /**
     * Currently active/revealed playlist
     */
    private static Playlist currentPlaylist;

    /**
     * Returns the currently active/revealed playlist
     */
    static Playlist getCurrentPlaylist(){
        return currentPlaylist;
    }
    
    /**
     * Loads a playlist from a file
     */
    private Playlist loadPlaylist(String file, long maxAgeMillis){
        // Returns null unless the load succeeded and the file is young enough. The outcome is left
        // in status as FRESH, STALE, NOT_FOUND or ERROR_LOADING, and a cancelled load leaves the
        // status unchanged, which is still LOADING when called from onHandleIntent.
        Playlist playlist = null;
        // Load the playlist from the data file
        playlistStore = new PlaylistFileStore();

        if(playlistStore != null){
            try{
                // The age is measured from the moment loading starts, so time spent reading the
                // file does not count toward it.
                long dateLoaded = System.currentTimeMillis();
                // This load runs on the worker thread. The store is already in the playlistStore
                // field, so onStartCommand or onDestroy can set its task state to CANCELLED
                // meanwhile, and that is checked right after.
                playlistStore.load(this, file);

                if(playlistStore.isCancelled() || playlistStore.isFailed()){
                    // Cancelled or failed
                    if(playlistStore.isFailed()){
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Succesfully loaded
                    long ageMillis = dateLoaded - playlistStore.timestamp;
                    // A maxAgeMillis of zero or less turns off the age check. With the default of
                    // 86,400,000 ms, a file stamped 2 hours earlier (age 7,200,000) is FRESH and
                    // one stamped 30 hours earlier (108,000,000) is STALE. A timestamp later than
                    // dateLoaded gives a negative age, which is also STALE.
                    if(maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)){
                        // Within the max age
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch(FileNotFoundException e){
                // FileNotFoundException is caught before IOException, its superclass, so a missing
                // file is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e){
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns the status
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper){
        // Reads the value that setStatus persists under the same preferences name and key, so the
        // status can be read outside this service instance; with no stored value the result is
        // UNKNOWN.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences state = wrapper.getSharedPreferences("com.draralio.king.james.bible.free.Audio83632.PlaylistManager", Context.MODE_PRIVATE);
        if((state != null) && state.contains("STATUS")){
            // valueOf needs the stored string to name a PlaylistStatus constant, or it throws
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(state.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Stores the current playlist in a static field so anything
     * can read the playlist from here without the necessity of
     * writing and reading it from files
     */
    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }

    /**
     * Indicates whether the playlist is currently being expanded
     */
    static boolean isExpanding(ContextWrapper wrapper){
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Indicates whether the playlist is currently being loaded
     */
    static boolean isLoading(ContextWrapper wrapper){
        PlaylistStatus status = getStatus(wrapper);
        // EXPANDING counts here and in isSaving, so both report true for the whole expand step,
        // which may end in a save.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Indicates whether the playlist is currently being saved
     */
    static boolean isSaving(ContextWrapper wrapper){
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    public Audio83632_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio83632_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel all operations
        if(status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())){
            playlistStore.taskState = TaskState.CANCELLED;
        }
        if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())){
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null){

            String action = intent.getAction();
            if("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.action.LOAD".equals(action)){
                // Load the playlist
                setStatus(PlaylistStatus.LOADING);

                String file = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                // Max age of the playlist to load
                // Default is 1 day in millisecs
                long maxAgeMillis = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);

                // The default max age is 24 * 60 * 60 * 1000 = 86,400,000 ms. A null or empty
                // filename skips loading and reports ERROR_LOADING.
                if(file != null && !"".equals(file)){
                    Playlist playlist = loadPlaylist(file, maxAgeMillis);

                    // Any of three cancel signals overrides the load result: the service flag, the
                    // store's own state, or a cancelled expander from an earlier EXPAND, since
                    // that field is kept between intents.
                    if(!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())){
                        if(playlist != null){
                            // Loaded successfully
                            if(playlist != null){
                                Intent intentOut = new Intent();
                                intentOut.setAction("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentOut.addCategory(Intent.CATEGORY_DEFAULT);

                                // The playlist is published in the static field before the
                                // broadcast goes out, so receivers read it with
                                // getCurrentPlaylist; the intent carries only the filename.
                                Audio83632_PlaylistManager.setCurrentPlaylist(playlist);

                                intentOut.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", file);

                                sendBroadcast(intentOut);
                            }
                        } else {
                            // Not loaded
                            Intent intentOut = new Intent();
                            intentOut.setAction("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentOut.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status extra tells receivers why nothing was loaded, for example
                            // STALE, NOT_FOUND or ERROR_LOADING.
                            intentOut.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
                            intentOut.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", file);
                            sendBroadcast(intentOut);
                        }
                    } else {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // A cancelled load is reported through the ERROR broadcast, with
                        // CANCELLED_LOADING as its status.
                        broadcastError(file, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(file, null);
                }
            } else if("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the shared current playlist, so a LOAD, an earlier EXPAND or
                // setCurrentPlaylist must have set it first. Otherwise ERROR_EXPANDING is
                // broadcast with no file or id.
                if(currentPlaylist != null){
                    int filesResId = 0;
                    int titlesResId = 0;
                    int descriptionsResId = 0;
                    int trackTypesResId = 0;
                    String filename = null;
                    boolean saveAfterExpanding = false;
                    String playlistId = currentPlaylist.getId();

                    // Each missing resource extra leaves its id at 0.
                    filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", filesResId);
                    titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", titlesResId);
                    descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptionsResId);
                    trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesResId);

                    filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                    // An empty filename leaves saveAfterExpanding false. A null filename still
                    // reads the flag, and if the flag is set, savePlaylist later fails its null
                    // check and reports ERROR_SAVING.
                    if("".equals(filename)){
                        // No filename specified
                    } else {
                        saveAfterExpanding = intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    Playlist playlist = null;

                    // A CANCEL that arrived before this point ends the step before any resource is
                    // read.
                    if(cancelled){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    } else if(currentPlaylist != null){
                        Resources resources = getResources();
                        if(resources != null){
                            // The new expander is stored in the field before expanding, so a
                            // CANCEL or onDestroy during addTracks or build can call cancel() on
                            // it.
                            playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if(playlistExpander != null){
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                // The built playlist takes the current playlist's id, name,
                                // description, repeat mode, playlist mode and current index, with
                                // its tracks built from these four arrays.
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Expand the files into playlistItems
                                playlist = playlistExpander.setDescription(currentPlaylist.getDescription())
                                        .setRepeatMode(currentPlaylist.getRepeatMode())
                                        .setPlaylistMode(currentPlaylist.getPlaylistMode())
                                        .setCurrentIndex(currentPlaylist.getCurrentIndex())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation is checked on the expander after build, so a cancel during
                    // expansion discards the result even if build returned a playlist.
                    if(playlistExpander != null && playlistExpander.isCancelled()){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(playlist != null){
                        setStatus(PlaylistStatus.EXPANDED);
                        if(playlist != null){
                            Intent intentOut = new Intent();
                            intentOut.setAction("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentOut.addCategory(Intent.CATEGORY_DEFAULT);

                            // Replaces the shared playlist before the broadcast, so receivers
                            // calling getCurrentPlaylist get the expanded one; only its id goes in
                            // the intent.
                            currentPlaylist = playlist;

                            intentOut.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(intentOut);
                        }

                        if(saveAfterExpanding){
                            // Saving moves the status on from EXPANDED to SAVING and then to SAVED
                            // or ERROR_SAVING, and it sends its own broadcast.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.action.SAVE".equals(action)){
                // Save the playlist
                setStatus(PlaylistStatus.SAVING);

                // SAVE always writes the shared current playlist. A null playlist or a null or
                // empty filename ends in ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String file = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, file);
            } else if("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.action.CANCEL".equals(action)){
                // Handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            String action = intent.getAction();
            // These fields are set before super.onStartCommand queues the intent, so CANCEL takes
            // effect while onHandleIntent is busy. The volatile fields make the flag and the store
            // and expander references visible across the two threads.
            if("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.action.CANCEL".equals(action)){
                cancelled = true;
                if(playlistStore != null){
                    playlistStore.taskState = TaskState.CANCELLED;
                }
                if(playlistExpander != null){
                    playlistExpander.cancel();
                }

                // stopSelf stops the service, which leads to onDestroy. The CANCEL intent is still
                // passed to super.onStartCommand below.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Saves the current playlist
     */
    private void savePlaylist(Playlist playlist, String file){
        // Both a playlist and a non-empty filename are required. Any failure, including an
        // IOException from save, falls through to the ERROR_SAVING broadcast at the end.
        if(playlist != null && file != null && !"".equals(file)){
            setStatus(PlaylistStatus.SAVING);

            // Save
            playlistStore = new PlaylistFileStore(playlist);
            if(playlistStore == null){
                return;
            }
            // Save the playlist
            try{
                // A new store wraps the given playlist and replaces the playlistStore field.
                // Because the status is SAVING, onDestroy leaves this write running.
                playlistStore.save(this, file);
                setStatus(PlaylistStatus.SAVED);

                Intent intentOut = new Intent();
                intentOut.setAction("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intentOut.addCategory(Intent.CATEGORY_DEFAULT);
                intentOut.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", file);
                sendBroadcast(intentOut);

                // This early return keeps a successful save from reaching the error broadcast
                // below.
                return;
            } catch(IOException e){
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(file, null);
    }

    /**
     * Sets the status
     */
    private void setStatus(PlaylistStatus status){
        // The field is updated first because broadcastError reads it for the STATUS extra.
        this.status = status;

        SharedPreferences state = this.getSharedPreferences("com.draralio.king.james.bible.free.Audio83632.PlaylistManager", Context.MODE_PRIVATE);
        if(state != null){
            SharedPreferences.Editor editor = state.edit();
            if(editor != null){
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the stored status is current before this method
                // returns and before the static getters read it.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error
     */
    private void broadcastError(String file, String playlistId){
        // Callers set the error status before calling this. FILENAME and PLAYLIST_ID are added
        // only when non-null, so a receiver finds them missing rather than null.
        Intent intent = new Intent();
        intent.setAction("com.draralio.king.james.bible.free.Audio83632.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS",
                status.name());
        if(file != null){
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", file);
        }
        if(playlistId != null){
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }
}
