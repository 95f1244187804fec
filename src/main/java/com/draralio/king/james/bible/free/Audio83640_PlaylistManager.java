package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService handling load, expand and save one intent at a time on a worker thread; cancel
 * is caught earlier in onStartCommand so it can interrupt the running job.
 */
public class Audio83640_PlaylistManager extends IntentService {

	// Constants for intent messages
	static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83640.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83640.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83640.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83640.PlaylistManager.action.CANCEL";
	static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
	
	// Preferences file name
	static final String PREFS_FILENAME = "com.draralio.king.james.bible.free.Audio83640.PlaylistManager";
	
	/**
	 * Static so it outlives this service instance; receivers read it after the service has
	 * stopped.
	 */
	private static Playlist currentPlaylist = null;
	private volatile PlaylistFileStore storage = null; 
	private volatile PlaylistExpander expander = null; 
	/**
	 * Set from onStartCommand on the main thread and read by the worker thread, hence volatile.
	 */
	private volatile boolean cancelled = false;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio83640_PlaylistManager() {
		super("Audio83640_PlaylistManager");
	}
	
	/**
	 * Obtain the playlist that was most recently loaded or expanded.
	 * @return The current playlist.
	 */
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// A save in progress is left to finish so a half-written file is not left behind; loads
		// and expansions are cancelled.
		if (status != PlaylistStatus.SAVING && storage != null) {
			if (storage.isPending() || storage.isRunning()) 
				storage.taskState = TaskState.CANCELLED;
		}

		if (expander != null) {
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}

		super.onDestroy();
	}
	
	/**
	 * Load a playlist from a file.
	 * @param filename	Name of the file containing the playlist to be loaded.
	 * @param maxAgeMillis	Maximum age in milliseconds of playlist that should be loaded.
	 * @return The loaded playlist, or null if there was an error.
	 */
	private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
		Playlist response = null;
		
    	storage = new PlaylistFileStore();
    	// A constructor never returns null, so this check cannot fire.
    	if (storage == null) {
    		return (response);
    	}

    	try {
    		// Taken before the read so the read's duration does not count toward the age.
    		long currentDate = System.currentTimeMillis();
   			storage.load(this, filename);
   			if (storage.isCancelled() || storage.isFailed()) {
   				if (storage.isFailed()) {
   					setStatus(PlaylistStatus.ERROR_LOADING);
   				}
	    		return (response); // i.e. null
   			}
    		long age = currentDate - storage.timestamp;
    		// A maxAgeMillis of zero or less disables the age check; a negative age means the
    		// stored timestamp is in the future and is treated as stale. Example: maxAge 86400000
    		// and age 90000000 gives STALE and a null result.
    		if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
       			// A stale file yields null, which the caller reports as PLAYLIST_NOT_LOADED.
       			setStatus(PlaylistStatus.STALE);
       		} else {
	    		response = storage.getPlaylist(this);
	    		setStatus(PlaylistStatus.FRESH);
       		}
    	}
    	catch (FileNotFoundException e) {
    		setStatus(PlaylistStatus.NOT_FOUND);
    	}
    	catch (IOException e) {
    		e.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_LOADING);
    	}
    	
    	return (response);
	}
	
	/**
	 * Save a playlist to a file.
	 * @param playlist	The playlist to be saved.
	 * @param filename	Name of the file to save the playlist into.
	 */
	
	private void savePlaylist(final Playlist playlist, final String filename) {
		
		// An empty filename is rejected as well as null, since there is nothing to write to.
		if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

    	// Set before writing so onDestroy sees SAVING and leaves the store alone.
    	setStatus(PlaylistStatus.SAVING);
		
		storage = new PlaylistFileStore(playlist);
		if (storage == null) {
			return;
		}
        Intent intent;
        try {
       		storage.save(this, filename);
       		setStatus(PlaylistStatus.SAVED);
        	// broadcast a message to notify that the playlist has been saved
            intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        } 
        catch (IOException e) {
			e.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
		}
	}

	/**
	 * Set a status value, and persist it to preferences storage.
	 * @param newStatus	The new PlaylistStatus value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		// Status is persisted so other components can read it through readStatus without binding
		// to this service.
		SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
			Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("STATUS", newStatus.name());
				// commit writes synchronously, so a reader straight after sees the new value.
				ed.commit();
			} 
		}
	}
	
	/**
	 * Broadcast an error message.
	 * @param filename	Name of file related to the error.
	 * @param playlistId	Playlist ID related to the error.
	 */
	private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers must set the status before calling this, since the current status is what goes
        // out.
        intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
	}
	
	/**
	 * Read the current PlaylistStatus from preferences storage.
	 * @param context	The context wrapper.
	 * @return	The current PlaylistStatus value, as stored into preferences storage.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus response = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
    		// valueOf throws if the stored name no longer matches an enum constant.
    		response = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return response;
	}
	
	/**
	 * Return a value indicating whether playlist expansion is in progress. Looks at the status value from preferences storage.
	 * @param context	The context wrapper.
	 * @return	A boolean indicating whether playlist expansion is in progress.
	 */
	static boolean isExpanding(ContextWrapper context) {
   		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Return a value indicating whether playlist loading is in progress. Looks at the status value from preferences storage.
	 * @param context	The context wrapper.
	 * @return	A boolean indicating whether playlist loading is in progress.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
   		PlaylistStatus status = readStatus(context);
   		// Expanding counts as loading as well as saving, since an expansion may end in a save.
   		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Return a value indicating whether playlist saving is in progress. Looks at the status value from preferences storage.
	 * @param context	The context wrapper.
	 * @return	A boolean indicating whether a save operation is in progress.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
   		PlaylistStatus status = readStatus(context);
   		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Set the current playlist.
	 * @param playlist	The playlist to become the current playlist.
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

    @Override
    protected void onHandleIntent(Intent intent) {
    	Playlist playlist = null;
		String filename = "";
		String playlistId = "";

		if (intent != null) {
    		final String action = intent.getAction();
    		if (ACTION_LOAD.equals(action)) {
   	    		setStatus(PlaylistStatus.LOADING);
    			filename = intent.getStringExtra(EXTRA_FILENAME);
       			// Defaults to one day when the extra is absent.
       			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
    			if (filename == null || "".equals(filename)) {
	        		setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);
    			} else {
    				playlist = loadPlaylist(filename, maxAge);
    				// Any cancellation takes priority over the load result, even when a playlist
    				// came back.
    				if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
    	        		setStatus(PlaylistStatus.CANCELLED_LOADING);
    					broadcastError(filename, null);
   					} else if (playlist == null) {
    					// broadcast a message to notify that the playlist wasn't loaded
    	                Intent broadcast = new Intent();
    	                broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    	                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	                broadcast.putExtra(EXTRA_STATUS, status.name());
    	                broadcast.putExtra(EXTRA_FILENAME, filename);
    	                sendBroadcast(broadcast);
    				} else if (playlist != null) {
    	        		// broadcast a message to notify that playlist loading is complete
    	                Intent broadcast = new Intent();
    	                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
    	                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	                // Set before the broadcast so receivers find the new playlist when they
    	                // query it.
    	                currentPlaylist = playlist; 
    	                broadcast.putExtra(EXTRA_FILENAME, filename);
    	                sendBroadcast(broadcast);
    				}
    			}
    		} else if (ACTION_EXPAND.equals(action)) {
	    		setStatus(PlaylistStatus.EXPANDING);
		    	int filesResId = 0;
		    	int titlesResId = 0;
		    	int descriptionsResId = 0;
		    	int trackTypesResId = 0;
		    	// Expansion works from the playlist already loaded; with none loaded it ends in
		    	// ERROR_EXPANDING.
		    	playlist = currentPlaylist;
		    	if (playlist != null) {
		    		playlistId = playlist.getId();
			    	filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			    	titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			    	descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			    	trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			    	filename = intent.getStringExtra(EXTRA_FILENAME);
			    	// A null filename passes this test, and savePlaylist then rejects it.
			    	boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
			    	if (cancelled) {
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlist.getId());
		    			playlist = null;
		    			return;
			    	} else if (playlist != null) {
			    		Resources resources = this.getResources();
			    		if (resources != null) {
			    			expander = new PlaylistExpander(playlist.getId(), playlist.getName());
			    			if (expander != null) {
					        	// Missing resource ids default to 0, which getStringArray rejects
					        	// with an exception.
					        	String files[] = resources.getStringArray(filesResId);
					        	String titles[] = resources.getStringArray(titlesResId);
					        	String descriptions[] = resources.getStringArray(descriptionsResId);
					        	String trackTypes[] = resources.getStringArray(trackTypesResId);
					        	playlist = expander
					        		.setDescription(playlist.getDescription())
					        		.setRepeatMode(playlist.getRepeatMode())
					        		.setPlaylistMode(playlist.getPlaylistMode())
					        		.setCurrentIndex(playlist.getCurrentIndex())
					        		.addTracks(files, titles, descriptions, trackTypes)
					        		.build();
			    			} else {
			    				playlist = null;
			    			}
			    		} else {
			    			playlist = null;
			    		}
			    	}
			    	// Cancellation is checked before the null result so a cancelled build reports
			    	// CANCELLED_EXPANDING.
			    	if (expander != null && expander.isCancelled()) {
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlistId);
		    		} else if (playlist == null) {
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
			    		broadcastError(null, playlistId);
		    		} else {
		        		setStatus(PlaylistStatus.EXPANDED);
			    		if (playlist != null) {
		    		        Intent broadcast = new Intent();
		    		        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
		    		        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    		        // Published before broadcasting so receivers read the expanded
		    		        // playlist.
		    		        currentPlaylist = playlist;
		    		        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
		    		        sendBroadcast(broadcast);
			    		}
			    		if (saveAfterExpanding) {
			    			this.savePlaylist(playlist, filename);
			    		}
		    		}
		    	} else if (playlist == null) {
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
		    	}
    		} else if (ACTION_SAVE.equals(action)) {
    			setStatus(PlaylistStatus.SAVING);
    			playlist = currentPlaylist;
    			filename = intent.getStringExtra(EXTRA_FILENAME);
		    	savePlaylist(playlist, filename);
    		} else if (ACTION_CANCEL.equals(action)) {
	    	}
    	}
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
    			// Handled here on the main thread, because a queued ACTION_CANCEL would only run
    			// after the current job finishes.
    			cancelled = true;
    			if (storage != null)
    				storage.taskState = TaskState.CANCELLED;
    			if (expander != null)
    				expander.cancel();
    			stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
