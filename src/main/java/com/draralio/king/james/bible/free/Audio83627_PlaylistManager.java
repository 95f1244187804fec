/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, driven by LOAD, EXPAND,
 * SAVE and CANCEL action intents. Each step records a PlaylistStatus in a volatile field and,
 * through setStatus, in a private SharedPreferences file, so other components can poll progress
 * through the static readStatus helpers. Results pass through the static currentPlaylist: LOAD and
 * EXPAND set it, and EXPAND and SAVE read it. Each outcome is then announced by a broadcast
 * carrying the filename or playlist id. CANCEL is handled in onStartCommand on the main thread, so
 * it can flag the store or expander while an earlier intent is still running.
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

public class Audio83627_PlaylistManager extends IntentService {

	/**
	 * Worker for the current load or save; replaced on every loadPlaylist and savePlaylist call
	 * and kept in a field so onDestroy and CANCEL can mark it cancelled.
	 */
	private volatile PlaylistFileStore store;
	private volatile PlaylistExpander expander;
	
	/**
	 * Written by a CANCEL intent on the main thread and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy it
	 * into their STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static hand-off slot: LOAD and EXPAND store their result here before broadcasting, and
	 * EXPAND and SAVE take their input from it, so it must be set by setCurrentPlaylist or an
	 * earlier LOAD before those actions are sent.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Name of the SharedPreferences file that holds the persisted status under the STATUS key.
	 */
	private static final String playlistPreferences = "com.draralio.king.james.bible.free.Audio83627.PlaylistManager";
	
	private static final String STATUS = "STATUS";

	
	public Audio83627_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio83627_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	// call this in non-UI thread
	private Playlist loadPlaylist(String filename, long maxAgeMilliSec) {
		// Returns the playlist only when the store finished loading and its timestamp is fresh;
		// every other outcome returns null with the reason left in status. Example: with maxAge
		// 86400000 (one day), a file stamped 90000000 ms ago gives diff > maxAge and STALE, a
		// future timestamp (diff < 0) is also STALE, and a maxAge of 0 or less skips the age
		// check.
		store = new PlaylistFileStore();
		Playlist playlist = null;
		
		if (store != null) {
	    	try {
	    		    		
	    		// Taken before load, so the time spent loading does not add to the computed age.
	    		long currentTime = System.currentTimeMillis();
	    		store.load(this, filename);
	    		// A cancelled store that did not fail sets no status here; status stays LOADING,
	    		// null is returned, and the caller detects the cancellation through
	    		// store.isCancelled.
	    		if (!store.isCancelled() && !store.isFailed()) {
	    			long diff = currentTime - store.timestamp;
	    			if (maxAgeMilliSec > 0 && (diff < 0 || diff > maxAgeMilliSec)) {
		    			setStatus (PlaylistStatus.STALE);
		    		} else {
		    			playlist = store.getPlaylist(this);
		    			setStatus (PlaylistStatus.FRESH);		    			
		    		}
	    		} else if (store.isFailed()) {
	    			setStatus (PlaylistStatus.ERROR_LOADING);
	    		}
			} catch (FileNotFoundException e) {
				setStatus (PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus (PlaylistStatus.ERROR_LOADING);
			}
    	}
		
		return playlist;
		
	}

	
	/**
	 * Reads the value written by setStatus, so it reflects the last step taken even when no
	 * instance of this service is running; UNKNOWN when the key is absent. valueOf throws
	 * IllegalArgumentException if the stored text is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus (ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences globalPref = 
				contextWrapper.getSharedPreferences(playlistPreferences, Context.MODE_PRIVATE);
		if (globalPref != null) {
			if (globalPref.contains(STATUS)) {
				String statusStr = globalPref.getString(STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusStr);
			}
		}
		return status;
	}
	
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio83627_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	
	private void savePlaylist (Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and an
		// ERROR broadcast, before any file work.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus (PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus (PlaylistStatus.SAVING);
		
		store = new PlaylistFileStore(playlist);
		
		if (store != null) {
			try {
				store.save(this, filename);
				
				setStatus (PlaylistStatus.SAVED);

				// broadcast PLAYLIST_SAVED
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    	broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);	
				// Returning here skips the error path below, which is reached only when save
				// threw.
				return;
								
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus (PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		
	}
	
	
	/**
	 * commit writes synchronously on the worker thread, so a readStatus call made after this
	 * returns sees the new value.
	 */
	private void setStatus (PlaylistStatus status) {
		this.status = status;
		SharedPreferences globalPref = getSharedPreferences(playlistPreferences, Context.MODE_PRIVATE);
		if (globalPref != null) {
			SharedPreferences.Editor globalPrefEditor = globalPref.edit();
			if (globalPrefEditor != null) {
				globalPrefEditor.putString(STATUS, status.name());
				globalPrefEditor.commit();
			}
		}
		
	}
	
	
	/**
	 * The STATUS extra comes from the field, so callers set the status first; filename and
	 * playlist id extras are added only when non-null, e.g. EXPAND errors pass just the id.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent ();
		broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
    	if (filename != null) {
    		broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
    	}
    	if (playlistID != null) {
    		broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistID);
    	}
		sendBroadcast(broadcastIntent);
		
	}
	
	
	/**
	 * These helpers read the persisted value rather than the field, so any component holding a
	 * ContextWrapper can call them without a service instance.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus (contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isLoadingOrExpanding (ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	static boolean isSavingOrExpanding (ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
		

	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish; a pending or running load is stopped by setting
		// its task state directly.
		if (status != PlaylistStatus.SAVING) { // don't interrupt saving
			if (store != null && (store.isPending() || store.isRunning())) {
				store.taskState = TaskState.CANCELLED; // stop loading				
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {			
			expander.cancel(); // stop expanding
		}
		super.onDestroy();
	}

	
	@Override
	protected void onHandleIntent (Intent intent) {
		if (intent != null) {

			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.action.LOAD".equals(action)) {
				// Recorded first, so isLoadingOrExpanding reports true for the whole load.
				setStatus (PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms (24 hours); a value of 0 or less accepts a saved file of
				// any age.
				final long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist (filename, maxAge);
				
					// Cancellation is checked before the result, so a CANCEL wins even when
					// loading produced a playlist.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
			    		setStatus (PlaylistStatus.CANCELLED_LOADING);
			    		broadcastError(filename, null);
			    	} else  if (playlist != null) {
							
						if (playlist != null) {
							// broadcast playlist loaded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers calling getCurrentPlaylist
							// find the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
						
					} else {
						// broadcast playlist not loaded
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the reason set by loadPlaylist, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
						
					}
				} else {
					setStatus (PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}				
			} else if ("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.action.EXPAND".equals(action)) {
				
				setStatus (PlaylistStatus.EXPANDING);
				
				boolean doSave = false;
				Playlist playlist = null;
				// Read once into a local so the whole expansion works on one playlist even if the
				// static slot is replaced meanwhile.
				final Playlist retainedPlaylist = currentPlaylist;
				String retPlaylistID = null;
				int filePatternsID = 0;
				int titlePatternsID = 0;
				int descriptionPatternsID = 0;
				int trackTypePatternsID = 0;
				String filename = null;
				if (retainedPlaylist != null) {
					retPlaylistID = retainedPlaylist.getId();
					// All four array resource ids are expected; a missing extra leaves 0, which
					// getStringArray cannot resolve.
					filePatternsID = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					titlePatternsID = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionPatternsID = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypePatternsID = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					// A null filename passes this check, so doSave can be true; savePlaylist then
					// reports ERROR_SAVING.
					if (!"".equals(filename)) {
						doSave = intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					// Cancellation is checked before the expander is built, so no pattern arrays
					// are read.
					if (cancelled) {
						setStatus (PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError (null, retainedPlaylist.getId());
						return;
					} else if (retainedPlaylist != null) {
					
						Resources resources = getResources();
						if (resources != null) {				
							expander = new PlaylistExpander(retainedPlaylist.getId(), retainedPlaylist.getName());
							if (expander != null) {
									
								String[] filePatterns = resources.getStringArray(filePatternsID);
								String[] titlePatterns = resources.getStringArray(titlePatternsID);
								
								String[] descriptionPatterns = resources.getStringArray(descriptionPatternsID);
								String[] trackTypePatterns = resources.getStringArray(trackTypePatternsID);
									
								// The expander receives the retained playlist's id, name, folder,
								// modes and current index, then the four pattern arrays, and build
								// returns the new playlist.
								playlist = expander.setFolder(retainedPlaylist.getFolder())
										.setRepeatMode(retainedPlaylist.getRepeatMode())
										.setPlaylistMode(retainedPlaylist.getPlaylistMode())
										.setCurrentIndex(retainedPlaylist.getCurrentIndex())
										.addTracks(filePatterns, titlePatterns, descriptionPatterns, trackTypePatterns).build();
								
							}
						}
					}
					
					// As in LOAD, cancellation is reported before any result.
					if ((expander != null && expander.isCancelled())) {
						setStatus (PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError (null, retPlaylistID);
					} else if (playlist != null) {
						
						setStatus (PlaylistStatus.EXPANDED);
						
						if (playlist != null) {
							// broadcast playlist expanded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers reading getCurrentPlaylist see
							// the expanded playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// Saving runs after the EXPANDED broadcast, so the persisted status moves
						// from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
						if (doSave) {
							savePlaylist (playlist, filename);
						}
						
					} else {
						setStatus (PlaylistStatus.ERROR_EXPANDING);
						broadcastError (null, retPlaylistID);
					}
				} else {
					// There was no playlist to expand, so the error broadcast carries neither
					// filename nor id.
					setStatus (PlaylistStatus.ERROR_EXPANDING);
					broadcastError (null, null);
				}

			} else if ("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.action.SAVE".equals(action)) {

				setStatus (PlaylistStatus.SAVING);
				
				// Saves whatever the static slot holds; savePlaylist rejects null.
				Playlist retainedPlaylist = currentPlaylist;
				final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				savePlaylist (retainedPlaylist, filename);
				
			} else if ("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.action.CANCEL".equals(action)) {
				// managed by onStartCommand
			}
		
		}		
	}

	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Runs on the main thread before super queues the intent, so CANCEL takes effect while
    	// onHandleIntent is still busy; the CANCEL intent is still queued and later reaches
    	// onHandleIntent.
    	if (intent != null) {
    		final String action = intent.getAction();
    		if ("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.action.CANCEL".equals(action)) {
    			cancelled = true;

    			if (store != null) {
    				store.taskState = TaskState.CANCELLED; // stop loading + stop saving
    			}
    			if (expander != null) {			
    				expander.cancel(); // stop expanding
    			}
    			// Asks the system to stop the service, which leads to onDestroy.
    			stopSelf();
    		}
    	}
    	return super.onStartCommand(intent, flags, startId);
    }

}
