/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. LOAD reads a saved
 * playlist file and checks its age. EXPAND builds a playlist from four string-array resources,
 * based on the current one. SAVE writes the current playlist to a file. Each result is stored in
 * the static current playlist before a DEFAULT-category broadcast announces it. Every step also
 * writes its PlaylistStatus to private SharedPreferences, so other components can poll getStatus
 * without binding. CANCEL is handled in onStartCommand on the main thread, so it can flag a
 * running loader or expander. EXPAND needs a current playlist from an earlier LOAD or
 * setCurrentPlaylist.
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

public class Audio83650_PlaylistManager extends IntentService {

	/**
	 * Preferences file holding the last status, stored under PREF_STATUS as the enum constant's
	 * name and read back with valueOf.
	 */
	private static final String PLAYLIST_MANAGER_PREFS = "com.draralio.king.james.bible.free.Audio83650.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	// Intent actions
	public static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83650.PlaylistManager.action.LOAD"; // load an existing playlist and provide to broadcaster
	public static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83650.PlaylistManager.action.EXPAND"; // expand the current playlist
	public static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83650.PlaylistManager.action.SAVE"; // save the current playlist
	/**
	 * Acted on in onStartCommand; by the time the queued intent reaches onHandleIntent its branch
	 * does nothing.
	 */
	public static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83650.PlaylistManager.action.CANCEL";

	// Broadcast actions
	public static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Carries EXTRA_STATUS with the status left by loadPlaylist, for example STALE or NOT_FOUND,
	 * plus the filename.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Carries EXTRA_STATUS, plus EXTRA_FILENAME and EXTRA_PLAYLIST_ID only when the caller passed
	 * them as non-null.
	 */
	public static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.ERROR";

	// Extra keys for intents
	public static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
	/**
	 * Honoured only when the filename is not the empty string; a missing (null) filename still
	 * passes that test, and savePlaylist then reports ERROR_SAVING.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Read as a long; defaults to 86400000 ms (24 hours), and zero or a negative value turns the
	 * age check off.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	private static Playlist currentPlaylist; // is static so it stays accessible after the loader has completed, even if the activity has been destroyed.

	/**
	 * Written on the worker thread just before LOADED or EXPANDED is broadcast, so receivers read
	 * the new playlist here; access is not synchronized.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio83650_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * Shared by load and save, since each call replaces it; onDestroy and CANCEL set its taskState
	 * directly to stop it.
	 */
	private volatile PlaylistFileStore playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a CANCEL intent and never reset, so every later LOAD or EXPAND handled by this
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
    /**
	 * The current playlist manager status
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Names the IntentService worker thread.
	 */
	public Audio83650_PlaylistManager() {
		super("Audio83650_PlaylistManager");
	}

    /**
     * Returns UNKNOWN when no status was ever stored; a stored string that is not a PlaylistStatus
     * name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
    	
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = cw.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
    	if (prefs != null && prefs.contains(PREF_STATUS)) {
        	String strStatus = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
        	status = PlaylistStatus.valueOf(strStatus);
    	}
    	return status;
	}
 
    /**
     * Each of these checks rereads the persisted status, so it reflects the last setStatus of any
     * instance, even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper cw) {
    	PlaylistStatus status = getStatus(cw);
    	return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus status = getStatus(cw);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus status = getStatus(cw);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		
		// If the IntentService is destroyed mid-way through loading a playlist, the loader may continue processing the file in the background. So set the task state to CANCELLED. 
		if (status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isRunning() || this.playlistLoader.isPending())) {
			this.playlistLoader.taskState = TaskState.CANCELLED;
		}
		
		// The expander is stopped through its own cancel method instead of a taskState write.
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	/*
	 * Start handling an intent LOAD: Load a previously saved Playlist. EXPAND:
	 * Expand the Playlist, if possible. SAVE: Save the Playlist, if possible.
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxCacheAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Playlist playlist = null;
				// A null or empty filename is reported as ERROR_LOADING without touching the disk.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxCacheAgeMillisecs);
					// Cancellation is checked before the result, so a playlist loaded while CANCEL
					// arrived is dropped and never becomes current.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
		    				broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
		    				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    		    	setCurrentPlaylist(playlist); /* copy to class-level variable, in case the activity has been destroyed and re-created */
		    		    	broadcast.putExtra(EXTRA_FILENAME, filename);
		    				sendBroadcast(broadcast);
						}						
					} else {
		    			Intent broadcast = new Intent();
		    			broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    			broadcast.putExtra(EXTRA_STATUS, status.name());
		    			broadcast.putExtra(EXTRA_FILENAME, filename);
		    			sendBroadcast(broadcast);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					final String playlistId = playlist.getId();
					
					//TODO: get the resource IDs from somewhere else - such as a Playlist object
					final int playlistFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int playlistTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int playlistDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int playlistTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist expandedPlaylist = null;
					
					// A CANCEL that arrived before the build starts ends here, leaving the current
					// playlist unchanged.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId); 
						return;
					}
					else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Kept in the field before building so that onStartCommand or
							// onDestroy can cancel it midway.
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (playlistExpander != null) {
								// A missing resource ID defaults to 0, which getStringArray
								// rejects with Resources.NotFoundException.
								final String[] playlistFiles = resources.getStringArray(playlistFilesResId);
								final String[] playlistTitles = resources.getStringArray(playlistTitlesResId);
								final String[] playlistDescriptions = resources.getStringArray(playlistDescriptionsResId);
								final String[] playlistTrackTypes = resources.getStringArray(playlistTrackTypesResId);
								
								// The new playlist inherits the old one's description, repeat
								// mode, playlist mode and current index, so playback position
								// survives the expansion.
								expandedPlaylist = playlistExpander.setDescription(playlist.getDescription()).setRepeatMode(playlist.getRepeatMode()).setPlaylistMode(playlist.getPlaylistMode()).setCurrentIndex(playlist.getCurrentIndex()).addTracks(playlistFiles, playlistTitles, playlistDescriptions, playlistTrackTypes).build();
							}
						}
					}
					// As with LOAD, a cancelled expander wins over any playlist it returned.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
		    				broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
		    				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    		    	// Replaced before sendBroadcast, so receivers handling EXPANDED
		    		    	// already see the expanded playlist.
		    		    	setCurrentPlaylist(expandedPlaylist); /* copy to class-level variable, in case the activity has been destroyed and re-created */
		    				broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
		    				sendBroadcast(broadcast);
						}
						// Saving runs after the EXPANDED broadcast, moving the status on to SAVED
						// or ERROR_SAVING and sending a second broadcast.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} 
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);						
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries no
					// playlist ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever is current; a null playlist or filename ends in ERROR_SAVING.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				
			}
		}
	}
    /**
     * Runs on the main thread before the intent is queued, so CANCEL acts at once even while
     * onHandleIntent is busy. stopSelf without a start ID stops the service and triggers
     * onDestroy, whatever is still queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
		    	if (playlistLoader != null) {
		    		playlistLoader.taskState = TaskState.CANCELLED;
		    	}
		    	if (playlistExpander != null) {
		    		playlistExpander.cancel();
		    	}
				stopSelf();
			}
		}
        return super.onStartCommand(intent, flags, startId);
    }
	
	/**
	 * Needs a non-null playlist and a non-empty filename; anything else, or an IOException while
	 * writing, gives ERROR_SAVING plus an ERROR broadcast with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
	    	// A fresh store wraps the playlist and replaces the load store in the field, so
	    	// onDestroy's SAVING check now protects it.
	    	playlistLoader = new PlaylistFileStore(playlist);
	    	if (playlistLoader != null) {
	    		try {
	    			playlistLoader.save(this, filename);
	    		} catch (IOException ioe) {
	    			ioe.printStackTrace();
	    			setStatus(PlaylistStatus.ERROR_SAVING);
	    			broadcastError(filename, null);
	    			return;
	    		}
	    		
	    		setStatus(PlaylistStatus.SAVED);
	    		
	    		Intent broadcast = new Intent();
	    		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
	    		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    		broadcast.putExtra(EXTRA_FILENAME, filename);
	    		sendBroadcast(broadcast);
	    		return;
	    	}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
    
    /**
     * Returns the playlist only when the file loaded, was not cancelled and is fresh enough;
     * otherwise it returns null and leaves the reason in the status.
     */
    private Playlist loadPlaylist(String filename, long maxCacheAgeMillisecs) {
    	
    	Playlist playlist = null;
    	
    	playlistLoader = new PlaylistFileStore();
    	if (playlistLoader != null) {
	    	try {
	    		// The time is taken before loading, so time spent reading does not count toward
	    		// the file's age.
	    		long nowMillisecs = System.currentTimeMillis();
		    	playlistLoader.load(this, filename);
		    	if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) { // refuse to go any further if the load was cancelled or failed
			    	long ageInMillisecs = nowMillisecs - playlistLoader.timestamp;
			    	// Example: with the 86400000 ms default and a file saved 25 hours ago, age is
			    	// 90000000 > max, so it is STALE and null is returned. A timestamp in the
			    	// future (negative age) is also STALE.
			    	if (maxCacheAgeMillisecs > 0 && (ageInMillisecs < 0 || ageInMillisecs > maxCacheAgeMillisecs)) {
		    			setStatus(PlaylistStatus.STALE);
			    	} else {
			    		playlist = playlistLoader.getPlaylist(this);
		    			setStatus(PlaylistStatus.FRESH);
			    	}
		    	} else if (playlistLoader.isFailed()) {
		    		setStatus(PlaylistStatus.ERROR_LOADING);
		    	}
	    	} catch (FileNotFoundException ex) {
	    		setStatus(PlaylistStatus.NOT_FOUND);
	    	} catch (IOException ex) {
				ex.printStackTrace();
	    		setStatus(PlaylistStatus.ERROR_LOADING);
	    	}
		}
		return playlist;
    }
    
    /**
     * Copies the status field into the broadcast, so callers must call setStatus first.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
    }
    
    /**
     * Update the preference which holds the status
     * 
     * @param status
     *            a new PlaylistStatus value
     */
    private void setStatus(PlaylistStatus status) {
    	// The field serves this instance's broadcasts; the preference serves getStatus elsewhere.
    	// commit writes synchronously on the worker thread, so the value is stored before the
    	// following broadcast goes out.
    	this.status = status;
    	SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
    	if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
	        	editor.putString(PREF_STATUS, status.name());
	        	editor.commit();
        	}
    	}
	}

}
