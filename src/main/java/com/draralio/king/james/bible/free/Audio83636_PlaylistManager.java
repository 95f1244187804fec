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
 * IntentService that runs load, save and expand requests one at a time on a worker thread, keeps
 * the shared playlist in a static field, and reports each outcome as a broadcast.
 */
public class Audio83636_PlaylistManager extends IntentService {
	
	// actions supported by PlaylistManager
	/**
	 * Action name for load playlist from file 
	 */
	public static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83636.PlaylistManager.action.LOAD";
	/**
	 * Action name for save playlist to file
	 */
	public static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83636.PlaylistManager.action.SAVE";
	/**
	 * Action name for expand playlist
	 */
	public static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83636.PlaylistManager.action.EXPAND";
	/**
	 * Action name for cancel current action
	 */
	public static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83636.PlaylistManager.action.CANCEL";
	
	// broadcasts used by PlaylistManager
	/**
	 * Broadcast sent after the Playlist has been successfully loaded from a file
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast sent if the Playlist could not be loaded because of an error, the file did not exist or it was stale (too old)
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Broadcast sent after the Playlist has been saved to a file
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Broadcast sent after the Playlist has been expanded
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Broadcast sent after an error occurred while processing a Playlist
	 */
	public static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.ERROR";
	
	// extra fields for the intents sent to PlaylistManager
	
	/**
	 * extra for path of playlist file to load from or save to
	 */
	public static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
	/**
	 * extra for maximum age in milliseconds allowed for playlists loaded from disk
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * extra for the id of the Playlist a broadcast refers to
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * extra for PlaylistStatus when sending a BROADCAST_ERROR or BROADCAST_PLAYLIST_NOT_LOADED
	 */
	public static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
	/**
	 * extra for specifying whether to save the Playlist to a file after expanding is complete
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * extra for specifying resource to load file list from when expanding
	 */
	public static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * extra for specifying resource to load playlist titles from when expanding
	 */
	public static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * extra for specifying resource to load file of playlist descriptions when expanding
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * extra for specifying resource to load file of track types when expanding
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * The main playlist being handled by the service
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * The PlaylistFileStore used for load and save operations 
	 */
	private volatile PlaylistFileStore store;
	/**
	 * The PlaylistExpander used for expand operations
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Flag stating whether the service has been requested to cancel all operations 
	 */
	private volatile boolean cancelled;
	/**
	 * Task status of current load or save operation
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio83636_PlaylistManager() {
		super("Audio83636_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Reads the status persisted by setStatus, so callers outside the service can see the last
	 * state even after it stops. Returns UNKNOWN if nothing was stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// retrieve the last currently persisted status
		SharedPreferences prefs = context.getSharedPreferences("com.draralio.king.james.bible.free.Audio83636.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf throws if the stored text is not a PlaylistStatus name, so only names
			// written by setStatus belong under this key.
			status = PlaylistStatus.valueOf(statusStr);
		}
		return status;
	}	
	
	/**
	 * Returns null on every failure path (not found, IO error, stale, cancelled or failed store)
	 * and records why in the persisted status.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		
		Playlist playlist = null;
		this.store = new PlaylistFileStore();
		// read playlist from file
		if (this.store != null) {
			try {
				// The time is taken before the file is read, so a slow load does not make the file
				// look older than it is.
				long currTime = System.currentTimeMillis();
				this.store.load(this, fileName);
				if (!this.store.isCancelled() && !this.store.isFailed()) {
					// a positive maximum age rejects files older than it or dated in the future
					long age = currTime - this.store.timestamp;
					
					// A maximum age of zero or below disables the check. For example, with the
					// default 86400000 a file saved 90000000 ms ago is STALE, and one with a
					// timestamp 5 ms ahead of now gives age -5 and is STALE too.
					if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
						playlist = this.store.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (this.store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * A null or empty file name, or no playlist, fails without touching the store, and the error
	 * broadcast carries ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		
		// if no playlist or filename is provided then broadcast an error, then exit
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			
		} else {
			setStatus(PlaylistStatus.SAVING);
			this.store = new PlaylistFileStore(playlist);
			if (this.store != null) {
				try {
					this.store.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					// always broadcast a message indicating the playlist has been saved
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(Audio83636_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
					sendBroadcast(broadcastIntent);
				
				} catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}
	
	/**
	 * Commits synchronously so getStatus in another component sees the new value as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus value) {
		// save value to internal field and persist to preferences
		this.status = value;
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.Audio83636.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {						 
				editor.putString("STATUS", value.name());
				editor.commit();
			}									
		}
	}
	
	/**
	 * Always includes the current status name, which receivers use to tell which operation failed.
	 * The file name and playlist id are added only when not null.
	 */
	private void broadcastError(String fileName, String rootPlaylistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audio83636_PlaylistManager.BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (rootPlaylistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, rootPlaylistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}		
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// cancel all store and expander tasks, if running
		if (this.status != PlaylistStatus.SAVING && this.store != null) { // we allow the PlaylistFileStore to finish saves  
			if (this.store.isRunning() || this.store.isPending()) {
				this.store.taskState = TaskState.CANCELLED;
			}
		}
		if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				
				// Persisting LOADING first lets isLoadingOrExpanding report true while the load
				// runs.
				setStatus(PlaylistStatus.LOADING);
				
				// get intent params and run load; the default maximum age is one day
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Playlist playlist = null;
				if (fileName == null || "".equals(fileName)) {
					// do error
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					
				} else {
					playlist = loadPlaylist(fileName, maxAgeMilliSecs);
					// The cancel check comes before the null check, so a cancelled load reports
					// CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED.
					if (cancelled || (this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						// if cancelled while loading then broadcast an error then exit
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
						
					} else if (playlist != null) {
						
						if (playlist != null) {
							// always broadcast message to indicate the playlist has been loaded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Audio83636_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is set before the broadcast is sent, because
							// receivers read it with getCurrentPlaylist instead of from the
							// intent.
							Audio83636_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
							sendBroadcast(broadcastIntent);
						}
					} else {

						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(Audio83636_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is FRESH, STALE, NOT_FOUND or ERROR_LOADING, depending
						// on how loadPlaylist ended.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(broadcastIntent);
					}
				}
	
			} else if (ACTION_SAVE.equals(action)) {

				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Always saves the static current playlist, so a save with nothing loaded or
				// expanded takes the error path.
				this.savePlaylist(Audio83636_PlaylistManager.currentPlaylist, fileName);
				
			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);
				
				final Playlist playlist = Audio83636_PlaylistManager.currentPlaylist;
				String rootPlaylistId = null;
				
				if (playlist != null) {
					
					rootPlaylistId = playlist.getId();
					
					// get intent params and run expand
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name still passes this test, so saving can be requested without
					// one; savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	
					Playlist expanded = null;
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
						
					} else if (playlist != null) {
						// create a PlaylistExpander to expand the playlist
						Resources resources = this.getResources();
						if (resources != null) {
							
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								// load the array resources used in expanding the playlist
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypeStrs = resources.getStringArray(trackTypesResId);			
		
								expanded = expander.setDescription(playlist.getDescription()).setRepeatMode(playlist.getRepeatMode()).setPlaylistMode(playlist.getPlaylistMode()).setCurrentIndex(playlist.getCurrentIndex()).addTracks(files, titles, descriptions, trackTypeStrs).build();
							}
							
						}
					}
					
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, rootPlaylistId);
						
					} else if (expanded == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, rootPlaylistId);
						
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						// always broadcast message to indicate the playlist has been expanded
						if (expanded != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Audio83636_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the shared playlist with the expanded one before receivers
							// are told it is ready.
							Audio83636_PlaylistManager.currentPlaylist = expanded;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(broadcastIntent);
						}
						// Saving runs only after the expanded broadcast has been sent, and any
						// save error is reported on its own.
						if (saveAfterExpanding) {
							this.savePlaylist(expanded, fileName);
						}
					}
				
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if (ACTION_CANCEL.equals(action)) {
				
				// do nothing - cancel is handled in onStartCommand - it calls the cancel
				// methods for store and expander and sets the cancelled field, then stops the service
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				
				// set the cancelled flag and cancel any store or expander task
				this.cancelled = true;
				if (this.store != null) {
					this.store.taskState = TaskState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}		
				stopSelf();
			}
		}
		
		// The cancel intent is still queued and later reaches onHandleIntent, where it does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
