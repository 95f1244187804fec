/*
 * Runs each request as a queued background job, picked by the intent action. LOAD reads a playlist
 * file and checks its age. The result goes into the static current playlist, which is shared with
 * other components. EXPAND takes that shared playlist and builds a complete one from four parallel
 * string arrays, then can save it. SAVE writes the shared playlist to a file. CANCEL is handled
 * earlier, on the caller's side, by setting a flag and cancelling the active file store or
 * expander. Every step records a status that the static query helpers read back from preferences.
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
 This service runs asynchronously to read and write Playlist data to files, and to expand
 Playlists into complete Playlists using string-array resources. Progress and results are
 reported through broadcasts, and the current status is kept in shared preferences.
*/
public class Audio83623_PlaylistManager extends IntentService {
/**
 * Holds the store for the latest load or save. It is replaced on each call and is volatile so that
 * onStartCommand and onDestroy, which run on the main thread, cancel the instance the worker is
 * using.
 */
private volatile PlaylistFileStore fileStore;
/**
 * Set only by EXPAND; CANCEL, onDestroy and the LOAD result check read it.
 */
private volatile PlaylistExpander expander;
/**
 * Holds the last status set. broadcastError copies it into its STATUS extra, so setStatus must run
 * before broadcastError.
 */
private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
/**
 * Only CANCEL sets this, and nothing resets it. After a cancel, every later LOAD and EXPAND
 * handled by this instance ends as cancelled.
 */
private volatile boolean cancelRequested;
/**
 * Written by LOAD, EXPAND and setCurrentPlaylist. EXPAND uses it as its source and SAVE writes it
 * out. It is static, so it outlives any one service instance.
 */
private static Playlist currentPlaylist;
public Audio83623_PlaylistManager() {
    super("Audio83623_PlaylistManager");
}
static Playlist getCurrentPlaylist() {
    return currentPlaylist;
}
/**
 * Returns a playlist only when the store finished without failing and the file is young enough;
 * otherwise it returns null with the reason in status. With maxAge 86400000 and a file written 25
 * hours ago, delta is 90000000 > maxAge, so the status is STALE. A timestamp in the future also
 * gives STALE. A maxAge of 0 or less turns the age check off.
 */
private Playlist loadPlaylist(String pathname, long maxAge) {
    Playlist playlist = null;
    fileStore = new PlaylistFileStore();
    if (fileStore != null) try
    {
        // The time is taken before the load, so age is measured from when the request started.
        long current = System.currentTimeMillis();
        fileStore.load(this,pathname);
        // If the store reports that it is still running and not failed, no branch sets a status,
        // so LOADING stays and null is returned.
        if (!fileStore.isRunning() && !fileStore.isFailed())
        {
        	long delta = current - fileStore.timestamp;
        	if (maxAge > 0 && (delta < 0 || delta > maxAge)) this.setStatus(PlaylistStatus.STALE);
        	else { playlist = fileStore.getPlaylist(this); this.setStatus(PlaylistStatus.FRESH); }
      	}
        else if (fileStore.isFailed()) this.setStatus(PlaylistStatus.ERROR_LOADING);
    }
    catch (FileNotFoundException e) { this.setStatus(PlaylistStatus.NOT_FOUND); }
    catch (IOException e) { e.printStackTrace(); this.setStatus(PlaylistStatus.ERROR_LOADING); }
	return playlist;
}
/**
 * Reads the status that setStatus committed. It returns UNKNOWN when none is stored, and valueOf
 * throws if the stored text is not a PlaylistStatus name.
 */
static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    // The preference file name must match the one in setStatus.
    SharedPreferences preferences = context.getSharedPreferences("com.draralio.king.james.bible.free.Audio83623.PlaylistManager",Context.MODE_PRIVATE);
    if (preferences != null && preferences.contains("STATUS"))
        result = PlaylistStatus.valueOf(preferences.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
    return result;
}
static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
/**
 * A null playlist or a null or empty pathname skips the save and reports ERROR_SAVING. An
 * IOException falls through to the same error path. Success ends in SAVED and a PLAYLIST_SAVED
 * broadcast that carries the filename.
 */
private void savePlaylist(Playlist playlist, String pathname) {
    if (playlist != null && pathname != null && !"".equals(pathname))
    {
        this.setStatus(PlaylistStatus.SAVING);
        // Replacing fileStore lets a CANCEL reach the save store, while onDestroy leaves it alone
        // as long as status is SAVING.
        fileStore = new PlaylistFileStore(playlist);
        if (fileStore == null) return;
        try
        {
            fileStore.save(this,pathname);
            this.setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",pathname);
            sendBroadcast(intent);
            // Returning here keeps a successful save out of the error path below.
            return;
        }
        catch (IOException e) { e.printStackTrace(); }
    }
    this.setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(pathname,null);
}
/**
 * commit writes synchronously, so getStatus called from elsewhere sees the new value at once.
 */
private void setStatus(PlaylistStatus newStatus) {
    status = newStatus;
    SharedPreferences preferences = this.getSharedPreferences("com.draralio.king.james.bible.free.Audio83623.PlaylistManager",Context.MODE_PRIVATE);
    if (preferences != null)
    {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null)
        {
            editor.putString("STATUS",newStatus.name());
            editor.commit();
        }
    }
}
/**
 * Receivers tell the kind of error apart by the STATUS extra. The filename and playlist id are
 * added only when they are non-null.
 */
private void broadcastError(String filename,String playlistId) {
    Intent intent = new Intent();
    intent.setAction("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS",status.name());
    if (filename != null) intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",filename);
    if (playlistId != null) intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID",playlistId);
    sendBroadcast(intent);
}
/**
 * These helpers poll the stored status without binding to the service; any status other than the
 * ones named gives false.
 */
static boolean isExpanding(ContextWrapper context) {
    return Audio83623_PlaylistManager.getStatus(context) == PlaylistStatus.EXPANDING;
}
static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = Audio83623_PlaylistManager.getStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
}
static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = Audio83623_PlaylistManager.getStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
}
/**
 * onStartCommand runs on the main thread before the intent is queued, so a CANCEL takes effect
 * while the worker is still busy. The intent is still passed to super, so it is also queued and
 * later reaches the empty CANCEL branch of onHandleIntent.
 */
@Override
public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null)
    {
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.action.CANCEL".equals(action))
        {
            cancelRequested = true;
            if (fileStore != null) fileStore.taskState = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            stopSelf();
        }
    }
    return super.onStartCommand(intent,flags,startId);
}
@Override
public void onCreate() {
    super.onCreate();
}
@Override
public void onDestroy() {
    // Running or pending stores are cancelled unless status is SAVING, so a save in progress is
    // not marked cancelled when the service is destroyed.
    if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isRunning() || fileStore.isPending())) fileStore.taskState = TaskState.CANCELLED;
    if (expander != null && (expander.isRunning() || expander.isPending())) expander.cancel();
    super.onDestroy();
}
@Override
protected void onHandleIntent(Intent intent) {
    if (intent != null)
    {
        final String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.action.LOAD".equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
            // The default maximum age is 86400000 ms, which is 24 hours.
            long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",86400000L);
            if (filename != null && !"".equals(filename))
            {
                Playlist playlist = loadPlaylist(filename,maxAge);
                // The result is published only if no cancel was requested, the store has stopped,
                // and no expander was cancelled. Otherwise the load ends as CANCELLED_LOADING.
                if (!cancelRequested && (fileStore == null || !fileStore.isRunning()) &&
                        (expander == null || !expander.isCancelled()))
                {
	                if (playlist != null)
	                {
	                    if (playlist != null)
	                    {
	                        Intent loadedIntent = new Intent();
	                        loadedIntent.setAction("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.PLAYLIST_LOADED");
	                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        // The static is set before the broadcast so receivers that read
	                        // getCurrentPlaylist see the new playlist.
	                        currentPlaylist = playlist;
	                        loadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",filename);
	                        sendBroadcast(loadedIntent);
                        }
                    }
	                else
                    {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is the one loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING.
                        notLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS",status.name());
                        notLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",filename);
                        sendBroadcast(notLoadedIntent);
                    }
      		    }
      		    else
      		    {
      			    setStatus(PlaylistStatus.CANCELLED_LOADING);
      			    broadcastError(filename,null);
      		    }
            }
            else
            {
                // Reached when the FILENAME extra is missing or empty.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename,null);
            }
        }
        else if ("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.action.EXPAND".equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            // Taking a local copy keeps the source fixed even if the static is replaced during the
            // expansion.
            final Playlist source = currentPlaylist;
            if (source != null)
            {
            	String id = source.getId();
            	// All four ids default to 0, so callers must supply real string-array ids. The
            	// arrays are read in parallel by addTracks.
            	int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",0);
            	int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",0);
            	int descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);
            	int trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);
            	String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
            	// Saving needs SAVE_AFTER_EXPANDING to be true and the filename not to be empty. A
            	// missing filename is null and passes this test, and savePlaylist then reports
            	// ERROR_SAVING.
            	boolean save = !"".equals(filename) && intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false);
            	String files[] = null, titles[] = null, descriptions[] = null, trackTypes[] = null;
            	Playlist playlist = null;
            	// The cancel flag is checked before any resources are read or any work starts.
            	if (cancelRequested)
            	{
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null,source.getId());
            		return;
            	}
            	else if (source != null)
            	{
            		Resources resources = this.getResources();
            		if (resources != null)
            		{
                        // The expander is stored in the field first so that a CANCEL arriving
                        // during the build can reach it.
                        expander = new PlaylistExpander(source.getId(),source.getTitle());
                        if (expander != null)
                        {
			            	files = resources.getStringArray(filesResId);
			            	titles = resources.getStringArray(titlesResId);
			            	descriptions = resources.getStringArray(descriptionsResId);
			            	trackTypes = resources.getStringArray(trackTypesResId);
                            // The source's mode, description and repeat settings are copied onto
                            // the new playlist, then the tracks are added from the four arrays.
                            playlist = expander.setSource(source.getSource()).
                                    setPlaylistMode(source.getPlaylistMode()).
                                    setDescription(source.getDescription()).
                                    setRepeatMode(source.getRepeatMode()).
                                    addTracks(files, titles, descriptions, trackTypes).
                                    build();
            			}
            		}
            	}
            	// A cancel during the build wins over any playlist the build returned.
            	if (expander != null && expander.isCancelled())
            	{
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null,id);
            	}
            	else if (playlist != null)
            	{
            		setStatus(PlaylistStatus.EXPANDED);
            		if (playlist != null)
            		{
	            		Intent expandedIntent = new Intent();
	            		expandedIntent.setAction("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	            		expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            		currentPlaylist = playlist;
	            		expandedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID",playlist.getId());
	            		sendBroadcast(expandedIntent);
	            	}
	            	// The save runs after the EXPANDED broadcast, so the stored status then moves
	            	// on to SAVED or ERROR_SAVING.
	            	if (save) savePlaylist(playlist,filename);
            	}
            	else
            	{
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null,id);
            	}
            }
            else
            {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null,null);
        	}
        }
        else if ("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.action.SAVE".equals(action))
        {
        	// savePlaylist sets SAVING again and then ends in SAVED or ERROR_SAVING.
        	setStatus(PlaylistStatus.SAVING);
        	savePlaylist(Audio83623_PlaylistManager.getCurrentPlaylist(),intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"));
        }
        else if ("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.action.CANCEL".equals(action))
        {
        }
    }
}
}
