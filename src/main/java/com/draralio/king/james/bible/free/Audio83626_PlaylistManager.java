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
 * Runs load, expand and save requests one at a time on a worker thread, records progress as a
 * PlaylistStatus in SharedPreferences, and reports results through broadcasts whose action and
 * extra names are defined at the bottom of this class.
 */
public class Audio83626_PlaylistManager extends IntentService {

	/**
	 * Latest status from the PlaylistManager service.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Whether the PlaylistService has been requested to cancel all activities.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Object for saving and loading the playlist from persistent storage (i.e. file).
	 */
	private volatile PlaylistFileStore storage;
	
	/**
	 * Object for expanding the playlist.
	 */
	private volatile PlaylistExpander expander;
	
	/* -------------------------------------------------------------------------
	 * Playlist
	 * -------------------------------------------------------------------------
	 */
	
	/**
	 * Latest playlist object saved in memory. 
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Constructor. Intended to be called only from the Android system: clients should
	 * get the service implicitly by calling startService().
	 */
	public Audio83626_PlaylistManager() {
		// The name given to the superclass is used for the worker thread only.
		super("Audio83626_PlaylistManager");
	}
	
	/**
	 * Returns the Playlist object that currently resides in memory.
	 * 
	 * @return
	 */
	static Playlist getCurrentPlaylist() {
		// The playlist is held in a static field so that receivers in the same process can read it
		// after a broadcast, without binding to the service.
		return (currentPlaylist);
	}
	
	/**
	 * Sets the Playlist object currently held in memory.
	 * 
	 * @param playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Called by the Android system when the service is created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Called by the Android system after activity is finished. Here, we
	 * clean up objects that should no longer continue.
	 */
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled on destroy, so that a playlist file is not left half
		// written; loads and expansions are cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.taskState = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Called by the Android system, to dispatch incoming Intents to worker
	 * threads. This gets called exactly once for each call to startService().
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// The system may pass a null intent, in which case nothing is done.
		if (intent != null) {
			boolean saveAfterExpanding = false;
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
				// A null or empty filename cannot be loaded and is reported as ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked after the load has returned, because a cancel
					// request can arrive on another thread while loadPlaylist runs.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);					
					} else if (playlist != null) {
						if (playlist != null) {
							Intent bcastIntent = new Intent();
							bcastIntent.setAction(BCAST_PLAYLIST_LOADED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							// Send filename so clients can know what was loaded:
							bcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(bcastIntent);						
						}
					} else {
						Intent bcastIntent = new Intent();
						bcastIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
						bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Send status so clients can handle issues:
						bcastIntent.putExtra(EXTRA_STATUS, status.name());
						bcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(bcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion needs a playlist already in memory, usually from an earlier load, to
				// serve as its template.
				Playlist template = getCurrentPlaylist();
				String templatePlaylistId = null;
				Playlist expanded = null;
				if (template != null) {
					templatePlaylistId = template.getId();
					// A missing resource id extra defaults to 0, which is not a valid resource, so
					// getStringArray will throw for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test and may set saveAfterExpanding, but
					// savePlaylist then rejects it and reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, template.getId());
						return;
					} else if (template != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Create and run expander object:
							expander = new PlaylistExpander(template.getId(), template.getTitle());
							if (expander != null) {
								// The four arrays are passed to addTracks together, in the order
								// files, titles, descriptions, track types.
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expanded = expander
								.setDescription(template.getDescription())
								.setRepeatMode(template.getRepeatMode())
								.setPlaylistMode(template.getPlaylistMode())
								.setCurrentIndex(template.getCurrentIndex())
								.addTracks(files, titles, descriptions, trackTypes)
								.build();								
							}
						}
					}
					// The expander's own cancelled flag is checked first, because a cancel from
					// onStartCommand can interrupt build() and leave it with no result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templatePlaylistId);
					} else if (expanded == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, templatePlaylistId);					
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) {
							Intent bcastIntent = new Intent();
							bcastIntent.setAction(BCAST_PLAYLIST_EXPANDED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the template in memory before the
							// broadcast is sent, so receivers read the new one.
							setCurrentPlaylist(expanded);
							// Send (expanded) playlist id so clients can know what was expanded:
							bcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(bcastIntent);						
						}
						// Saving happens after the broadcast, so clients can use the expanded
						// playlist without waiting for the file write.
						if (saveAfterExpanding) {
							savePlaylist(expanded, filename);						
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null playlist or empty filename is reported as ERROR_SAVING by savePlaylist.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Records the current status in memory and in the SharedPreferences of this service.
	 *  
	 * @param status
	 */
	private void setStatus(PlaylistStatus status) {
		// The status is kept in memory for broadcasts and also written to preferences so the
		// static getStatus can read it from another component.
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PlaylistManager_PrefsFile, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PlaylistManager_PrefsKey_Status, status.name());
				// commit() writes synchronously, so a caller of getStatus sees the new value once
				// this returns.
				editor.commit();
			}				
		}
	}
	
	/**
	 * Broadcasts an error message to any listeners.
	 *  
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction(BCAST_ERROR);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Send status so clients can handle issues:
		bcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(bcastIntent);		
	}
	
	/**
	 * Starts Playlist loading logic. This is run on the Intent worker thread.
	 * 
	 * @param filename
	 * @param maxAgeMillisecs
	 * @return
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		
		Playlist playlist = null;
		
		storage = new PlaylistFileStore();
		if (storage != null) {
			
			try {
				
				long now = System.currentTimeMillis();
				
				// Load file:
				storage.load(this, filename);
				
				if (storage.isCancelled() || storage.isFailed()) {
					// Load did not complete
					if (storage.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					
					// Check age of file:
					long fileAgeMillisecs = now - storage.timestamp;
					// A maxAgeMillisecs of 0 or below turns off the age check. A negative age,
					// meaning a timestamp in the future, also counts as stale. With the default of
					// 86,400,000 ms, a file 25 hours old is stale.
					if (maxAgeMillisecs > 0L && (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						
						// Create and return Playlist:
						playlist = storage.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
					}
					
				}
								
			} catch (FileNotFoundException e) {
				
				// Handle special case of file not found, because client should know the difference:
				setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (IOException e) {
				
				// On a cancelled load the status stays LOADING and null is returned; the
				// caller then checks for cancellation.
				e.printStackTrace();
				
				// Other IO error:
				setStatus(PlaylistStatus.ERROR_LOADING);
					
			} 
				
		}
		
		return playlist;
	}

	/**
	 * Starts Playlist saving logic. This is run on the Intent worker thread.
	 * 
	 * @param playlist
	 * @param filename
	 */	
	private void savePlaylist(Playlist playlist, String filename) {
		
		// Any null or empty argument skips the save and falls through to ERROR_SAVING below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);
			
			// Create new storage associated with Playlist:
			storage = new PlaylistFileStore(playlist);
			if (storage == null) {
				return;
			}
	
			try {
	
				// Save Playlist to file:
				storage.save(this, filename);
				
				// SAVED is only set when save() returns without throwing.
				setStatus(PlaylistStatus.SAVED);
				
				// Send broadcast that file was saved:
				Intent bcastIntent = new Intent();
				bcastIntent.setAction(BCAST_PLAYLIST_SAVED);
				bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Send filename so clients can know what was saved:
				bcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(bcastIntent);
	
				// Done: don't fall through to the error condition
				return;
				
			} catch (IOException e) {
				// Fall through to the error condition
				e.printStackTrace();
			}
		}

		// If we got to here, we got some what of an error condition
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);    	
    	
	}	

	/**
	 * Static and synchronous accessor method on the SharedPreferences of this service,
	 * for getting last status as recorded on SharedPreferences. Being static, it allows
	 * a status check without binding.
	 * 
	 * @param contextWrapper
	 * @return
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PlaylistManager_PrefsFile, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PlaylistManager_PrefsKey_Status)) {
			// valueOf throws IllegalArgumentException if the stored string does not name a
			// constant of PlaylistStatus.
			status = PlaylistStatus.valueOf(prefs.getString(PlaylistManager_PrefsKey_Status, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Returns true if the last recorded status is expanding the loaded playlist.
	 * 
	 * @param contextWrapper
	 * @return
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);		
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns true if the last recorded status is loading or expanding.
	 * 
	 * @param contextWrapper
	 * @return
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);		
		// EXPANDING counts as loading here, and also as saving in isSaving, since an expansion may
		// end with a save.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true if the last recorded status is saving or expanding.
	 * 
	 * @param contextWrapper
	 * @return
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Intercepts the Intent sent to startService before it is routed to the
	 * worker thread in the above overridden onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If action cancel is sent, immediately stop storage and expander if there are any,
		// and stop service:
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Cancellation must happen here rather than in onHandleIntent, since that runs
				// only after the current request on the worker thread has finished.
				cancelled = true;
				if (storage != null) {
					storage.taskState = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();				
				}
				stopSelf();
			}
		}
		// The cancel intent is still passed on and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	public static final String BCAST_ERROR = "com.draralio.king.james.bible.free.Audio83626.PlaylistManager.broadcast.ERROR";
	
	public static final String BCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83626.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	public static final String BCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83626.PlaylistManager.broadcast.PLAYLIST_LOADED";

	public static final String BCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83626.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String BCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83626.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	public static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83626.PlaylistManager.action.CANCEL";

	public static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83626.PlaylistManager.action.EXPAND";

	public static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83626.PlaylistManager.action.LOAD";

	public static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83626.PlaylistManager.action.SAVE";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
	
	public static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_MAX_AGE = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	public static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
	
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";

	public static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
	 */
	public static final long DEFAULT_MAX_AGE = 1000 * 60 * 60 * 24;

	protected static final String PlaylistManager_PrefsFile = "com.draralio.king.james.bible.free.Audio83626.PlaylistManager";

	protected static final String PlaylistManager_PrefsKey_Status = "STATUS";

}
