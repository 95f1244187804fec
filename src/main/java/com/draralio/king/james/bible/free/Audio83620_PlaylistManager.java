/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by broadcast. A load reads a file through PlaylistFileStore and rejects
 * it as stale when its timestamp falls outside the allowed age. An expand rebuilds the cached
 * playlist with tracks taken from four string-array resources through PlaylistExpander, and can
 * save the result afterwards. The last loaded or expanded playlist is kept in a static field so
 * later intents and other components can read it, and every status change is also written to
 * private shared preferences for the static status helpers. A cancel intent is caught in
 * onStartCommand before it is queued and flags whatever store or expander is running.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83620_PlaylistManager extends IntentService {
	

	/**
	 * Store and expander for the task in progress; volatile because onStartCommand and onDestroy
	 * read them on the main thread while onHandleIntent replaces them on the worker thread.
	 */
	private volatile PlaylistFileStore				playlistStore;
	private volatile PlaylistExpander			playlistExpander;
	/**
	 * In-memory copy of the latest status; setStatus also persists it so readStoredStatus can see
	 * it from other contexts.
	 */
	private volatile PlaylistStatus 	status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel intent on the main thread; onHandleIntent checks it after a load and before
	 * an expansion starts.
	 */
	private volatile boolean		cancelRequested;
	
	// Current playlist, shared between intents.
	private static Playlist			currentPlaylist;
	


	public Audio83620_PlaylistManager() {
		super("Audio83620_PlaylistManager");
	}
	
	
	
	
	/**
	 * Static so activities and receivers in the same process can fetch the playlist a broadcast
	 * refers to, since those broadcasts carry only a filename or id.
	 */
	static Playlist getCurrentPlaylist() {
		
		return currentPlaylist;
	}

	
	
	
	static void setCurrentPlaylist(Playlist playlist) {
		
		currentPlaylist = playlist;
	}

	
	


	/**
	 * Returns the playlist only when the load neither failed nor was cancelled and the file is
	 * fresh; otherwise returns null and records why in the status. A maxAgeMilliseconds of zero or
	 * less turns the age check off. With a one-day limit (86400000), a file stamped 90000000 ms
	 * ago is STALE, and a timestamp in the future gives a negative age, which is STALE too. A
	 * cancelled load sets no status here; the caller reports it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		
		playlistStore = new PlaylistFileStore();
		
		if (playlistStore != null) {
			
			try {
				// Taken before the load, so age is measured from when the request began rather
				// than after the read.
				long now = System.currentTimeMillis();
				
				playlistStore.load(this, filename);
				if (!(playlistStore.isCancelled() || playlistStore.isFailed())) {
					long fileAge = now - playlistStore.timestamp;
					
					if ((maxAgeMilliseconds > 0) && ((fileAge < 0) || (fileAge > maxAgeMilliseconds))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}
		
		return playlist;
	}

	
	
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException
	 * if the stored name matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper cw) {
		PlaylistStatus rv = PlaylistStatus.UNKNOWN;
		// Must match the preferences name used in setStatus, or this reads a different file.
		String prefsName = "com.draralio.king.james.bible.free.Audio83620.PlaylistManager";
		SharedPreferences prefs = cw.getSharedPreferences(prefsName, MODE_PRIVATE);
		
		if ((prefs != null) && prefs.contains("STATUS")) {
			String status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			rv = PlaylistStatus.valueOf(status);

		}
		
		return rv;
	}
	
	
	
	
	/**
	 * Broadcasts PLAYLIST_SAVED with the filename on success. A null playlist, a null or empty
	 * filename, or an IOException all fall through to ERROR_SAVING and an ERROR broadcast, whose
	 * filename may be null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if ((playlist != null ) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistFileStore(playlist);

			if (playlistStore == null) {
				return;
			}
				
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent intent = new Intent();
				intent.setAction("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(
						Audio83620_PlaylistManager.EXTRA_FILENAME, 
						filename);
				sendBroadcast(intent);
				
				// Leaving here keeps a successful save from reaching the error status below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);

	}
	
	
	
	
	/**
	 * commit writes synchronously, unlike apply, so a readStoredStatus call right after sees the
	 * new value; the blocking write happens on the worker thread.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		String prefsName = "com.draralio.king.james.bible.free.Audio83620.PlaylistManager";
		SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
			
	}


	
	
	/**
	 * Carries the current status name, so setStatus must be called first to tell receivers which
	 * step failed; filename and id are added only when non-null.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audio83620_PlaylistManager.EXTRA_STATUS, this.status.name());
		
		if (filename != null) {
			intent.putExtra(
					Audio83620_PlaylistManager.EXTRA_FILENAME, 
					filename);
		}
		
		if (id != null) {
			intent.putExtra(
					Audio83620_PlaylistManager.EXTRA_PLAYLIST_ID, 
					id);
		}
		sendBroadcast(intent);
	}
	

	
	
	/**
	 * True only while the persisted status is EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		boolean rv = false;
		PlaylistStatus status = Audio83620_PlaylistManager.readStoredStatus(cw); 
		
		switch (status) {
		case EXPANDING:
			rv = true;
		}

		return rv;
	}
	
	
	
	/**
	 * True while the persisted status is LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		boolean rv = false;
		PlaylistStatus status = Audio83620_PlaylistManager.readStoredStatus(cw); 
		
		switch (status) {
		case LOADING:
		case EXPANDING:
			rv = true;
		}

		return rv;
	}
	
	
	
	/**
	 * True while the persisted status is SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		boolean rv = false;
		PlaylistStatus status = Audio83620_PlaylistManager.readStoredStatus(cw); 
		
		switch (status) {
		case SAVING:
		case EXPANDING:
			rv = true;
		}

		return rv;
	}
	
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}	 

	
	
	
	/**
	 * Cancels a running or pending store task unless a save is under way, so an in-progress write
	 * is not cut off; a running or pending expansion is always cancelled.
	 */
	@Override
	public void onDestroy() {
		if ((this.status != PlaylistStatus.SAVING) &&
				(this.playlistStore != null) &&
				(this.playlistStore.isRunning() || this.playlistStore.isPending())) {
			this.playlistStore.taskState = TaskState.CANCELLED;
		}
		
		if ((this.playlistExpander != null) &&
				(this.playlistExpander.isRunning() || this.playlistExpander.isPending())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}	
	
	
	

	/**
	 * Called on the worker thread for each queued intent. Each branch sets a progress status
	 * first, so readers of the stored status see LOADING, EXPANDING or SAVING while the work runs.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is one day: 24 × 60 × 60 × 1000 = 86400000 ms.
				final long maxAgeMilliseconds = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					
					// Cancellation is checked before the result, so a playlist that did load is
					// still dropped if a cancel arrived meanwhile.
					if (cancelRequested || 
							((playlistStore != null) && playlistStore.isCancelled()) || 
							((playlistExpander != null) && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						
						if (playlist != null) {
							final Intent loadedIntent = new Intent();
							loadedIntent.setAction("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audio83620_PlaylistManager.currentPlaylist = playlist; // cache one in memory
							loadedIntent.putExtra(Audio83620_PlaylistManager.EXTRA_FILENAME, filename);
							sendBroadcast(loadedIntent);
						}
					} else {
						// Reached for STALE, NOT_FOUND and ERROR_LOADING; the status extra lets
						// the receiver tell them apart.
						final Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(Audio83620_PlaylistManager.EXTRA_STATUS, this.status.name());
						notLoadedIntent.putExtra(Audio83620_PlaylistManager.EXTRA_FILENAME, filename);
						sendBroadcast(notLoadedIntent);
					}
					
				} else {
					// A missing or empty filename is reported as a load error.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds on the playlist cached by an earlier load or expansion; with
				// none cached it fails with ERROR_EXPANDING and no id.
				final Playlist playlist = Audio83620_PlaylistManager.currentPlaylist;
				
				if (playlist != null) {
					final String id = playlist.getId();
					// Each resource id defaults to 0 when its extra is absent.
					final int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// "".equals(null) is false, so a missing filename still reads the save flag;
					// savePlaylist then rejects the null name with ERROR_SAVING.
					final boolean shouldSave = (!"".equals(filename)) ? intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, 
							false) : false;
					Playlist updatedPlaylist = null;
					
					// A cancel that arrived before this intent ran stops the expansion before any
					// resources are read.
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());						
						return;
					} else 	if (playlist != null) {
						final Resources resources = getResources();

						if (resources != null) {
							playlistExpander = new PlaylistExpander(
									playlist.getId(),
									playlist.getName());
							
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(fileResId);
								String[] titles = resources.getStringArray(titleResId);
								String[] descriptions = resources.getStringArray(descriptionResId);
								String[] trackTypes = resources.getStringArray(trackTypeResId);
								// Copies description, repeat mode, playlist mode and current index
								// from the cached playlist, so the expanded result keeps the
								// listener's position and modes.
								updatedPlaylist = playlistExpander
										.setDescription(playlist.getDescription())
										.setRepeatMode(playlist.getRepeatMode())
										.setPlaylistMode(playlist.getPlaylistMode())
										.setCurrentIndex(playlist.getCurrentIndex())
										.addTracks(
												files, 
												titles, 
												descriptions, 
												trackTypes)
										.build();
							}
						}
					}
					
					
					// cancel() may be called from onStartCommand on the main thread while build
					// runs, so the expander's flag is checked before its result is used.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (updatedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (updatedPlaylist != null) {
							final Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audio83620_PlaylistManager.currentPlaylist = updatedPlaylist; // cache one in memory
							expandedIntent.putExtra(
									Audio83620_PlaylistManager.EXTRA_PLAYLIST_ID, 
									updatedPlaylist.getId());
							sendBroadcast(expandedIntent);
						}
						
						// Runs after the EXPANDED broadcast, so receivers can use the new playlist
						// before the file write finishes.
						if (shouldSave) {
							savePlaylist(updatedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is cached; savePlaylist reports an error when none is.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(Audio83620_PlaylistManager.currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
			}
		}

	}
	
	
	
	
	/**
	 * CANCEL takes effect in onStartCommand; its queued copy does nothing in onHandleIntent.
	 */
	public static final String ACTION_LOAD		= "com.draralio.king.james.bible.free.Audio83620.PlaylistManager.action.LOAD";
	public static final String ACTION_CANCEL	= "com.draralio.king.james.bible.free.Audio83620.PlaylistManager.action.CANCEL";
	public static final String ACTION_SAVE		= "com.draralio.king.james.bible.free.Audio83620.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND	= "com.draralio.king.james.bible.free.Audio83620.PlaylistManager.action.EXPAND";
	
	/**
	 * Extra keys shared by incoming requests and the broadcasts this service sends.
	 */
	public static final String EXTRA_FILENAME	= "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS		= "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID	= "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID	= "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID	= "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID	= "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID	= "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";


	
	
	
	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a cancel reaches the
	 * task onHandleIntent is currently running. stopSelf leads to onDestroy, and the intent is
	 * still passed to super like any other.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				cancelRequested = true;
				if (playlistStore != null) {
					playlistStore.taskState = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	
}
