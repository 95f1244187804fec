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
 * A Service that loads, expands and saves playlists and reports the results with broadcasts.
 * 
 * Playlists are not passed in Intents. After a successful load or expansion the playlist is
 * kept in the static field currentPlaylist, where the Activity can read it once it receives the
 * completion broadcast.
 * 
 * A CANCEL action is handled in onStartCommand, so it also applies to Intents that are still
 * queued.
 */
public class Audio83662_PlaylistManager extends IntentService {
	
	// Current playlist; kept static so that it can be read by the Activity's receiver.
	private static Playlist currentPlaylist;
	
	// The current playlist store (if any)
	private volatile PlaylistFileStore playlistStore;
	
	// The current playlist expander (if any)
	private volatile PlaylistExpander playlistExpander;
	
	// Current status of the service (cached in shared prefs).
	volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// True if the Service has received a CANCEL request.
	private volatile boolean cancelled;

	/**
	 * Returns the current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		// Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called; the field is
		// static, so it outlives any one instance of the service.
		return currentPlaylist;
	}
	
	/**
	 * Attempts to load a playlist from a file. Returns null if the file could not be read,
	 * or if it is older than maxAgeMillisecs (when that is positive).
	 * 
	 * @param filename The filename from which the playlist should be loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist reloadedPlaylist = null;
		this.playlistStore = new PlaylistFileStore();
		
		// Read the file, then check its age before using it.
		if (playlistStore != null) {
			try {
				// Taken before the read so that the time spent reading counts towards the file's
				// age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long ageMillisecs = now - playlistStore.timestamp;
					// A negative age means a timestamp in the future, which is also treated as
					// stale; a maxAgeMillisecs of zero or less turns the age check off.
					if (maxAgeMillisecs > 0 && ((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs))) {
						this.setStatus(PlaylistStatus.STALE);
					} else {
						reloadedPlaylist = playlistStore.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file is not logged, unlike other IO errors, and still yields a null
				// result.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return reloadedPlaylist;
	}
	
	/**
	 * Reads the current status from shared preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// This preference file name must match setStatus, or readers would see UNKNOWN forever.
		SharedPreferences sharedPrefs = context.getSharedPreferences("com.draralio.king.james.bible.free.Audio83662.PlaylistManager", Context.MODE_PRIVATE);
		
		if (sharedPrefs != null) {
			if (sharedPrefs.contains("STATUS")) {
				String ss = sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// valueOf throws on a name that is not a PlaylistStatus constant, so only enum
				// names may be stored under this key.
				status = PlaylistStatus.valueOf(ss);
			}
		}
		
		return status;
	}
	
	/**
	 * Sets the current playlist. This can't be passed in an intent, so we do it here directly.
	 * 
	 * @param playlist The playlist to use as the current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves the playlist to the given file and broadcasts the result.
	 * 
	 * @param playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// If either the filename or playlist is missing, there is no point
		// in trying to proceed.
		if (playlist == null || filename == null || "".equals(filename)) {
			// The status is set before broadcastError, because the error broadcast carries the
			// current status.
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		playlistStore = new PlaylistFileStore(playlist);
		if (playlistStore == null) {
			return;
		} else {
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
			} catch (IOException e) {
				e.printStackTrace();
				// Broadcast an error.
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * Writes the status to shared preferences.
	 * 
	 * @param status
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Persisting the status lets other components read it through readStatus without a
		// reference to this service.
		SharedPreferences sharedPrefs = this.getSharedPreferences("com.draralio.king.james.bible.free.Audio83662.PlaylistManager", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor sharedPrefsEdit = sharedPrefs.edit();
			if (sharedPrefsEdit != null) {
				sharedPrefsEdit.putString("STATUS", status.name());
				// commit writes synchronously, so a readStatus call that follows already sees the
				// new value.
				sharedPrefsEdit.commit();
			}
		}
	}
	
	/**
	 * Broadcasts an error carrying the current status.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent notLoadedIntent = new Intent();
		notLoadedIntent.setAction("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.ERROR");
		notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The receiver switches on this status name, so setStatus must run before every call.
		notLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			notLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			notLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(notLoadedIntent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	public Audio83662_PlaylistManager() {
		super("Audio83662_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// If there is a playlistStore working on loading playlist, cancel it.
		if (this.status != PlaylistStatus.SAVING && playlistStore != null) {
			if (playlistStore.isPending() || playlistStore.isRunning()) {
				playlistStore.taskState = TaskState.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Handles the load, expand and save actions; results are reported with broadcasts.
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				// If there is no filename given or if a playlist cannot be read from the
				// file, broadcast an error message.
				final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, so by default a file older than one day is
				// reported as STALE.
				long MILLIS_IN_DAY = 24L * 60L * 60L * 1000L;
				long maxAgeMillisecs = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", MILLIS_IN_DAY);
				// An empty filename is rejected the same way as a missing one.
				if (filename == null || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist result = loadPlaylist(filename, maxAgeMillisecs);
					
					// If the operation was cancelled, or, the result is null, then the
					// playlist failed to load.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						// User cancelled.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (result == null) {
						// Load failed.
						Intent notLoadedIntent = new Intent();
						// Covers STALE, NOT_FOUND and read errors; the status extra tells the
						// receiver which of them occurred.
						notLoadedIntent.setAction("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
						notLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notLoadedIntent);
					} else {
						// Result is valid; make it the current playlist and notify listeners.
						if (result != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before the broadcast is sent, because
							// receivers read it through getCurrentPlaylist.
							currentPlaylist = result;
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if ("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.action.EXPAND".equals(action)) {
				boolean saveExpandedPlaylist = false;
				
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist expandedPlaylist = null;
				String currentPlaylistId = null;
				
				// Use the already loaded playlist; it should be sitting in currentPlaylist by now.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					currentPlaylistId = playlist.getId();
					
					// A resource id of 0 is never a valid resource, so a missing extra makes
					// getStringArray throw.
					int trackFilesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					int trackTitlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					int trackDescriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so saving can be requested with no
					// filename; savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveExpandedPlaylist = intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					if (cancelled) {
						// Broadcast that the user asked to cancel.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else {
						// Expand the playlist with the track arrays from the given resources.
						if (playlist != null) {
							Resources res = this.getResources();
							if (res != null) {
								playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
								if (playlistExpander != null) {
									String[] trackFiles = res.getStringArray(trackFilesResId); 
									String[] trackTitles = res.getStringArray(trackTitlesResId);
									String[] trackDescriptions = res.getStringArray(trackDescriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									
									expandedPlaylist = playlistExpander.setCurrentIndex(playlist.getCurrentIndex())
											.setRepeatMode(playlist.getRepeatMode())
											.setPlaylistMode(playlist.getPlaylistMode())
											.setDescription(playlist.getDescription())
											.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes)
											.build();
								}
							}
						}
					}
					
					// If the operation was cancelled, or, the result is null, then the
					// playlist failed to expand.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// User cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (expandedPlaylist == null) {
						// Expansion failed.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
	
						// Result is valid; make it the current playlist and notify listeners.
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before sending so that the receiver finds the expanded
							// playlist.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// The save runs only after the EXPANDED broadcast, so listeners hear of
						// the expansion even if the save fails.
						if (saveExpandedPlaylist) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
				} else {
					// EXPAND needs a playlist that was loaded or set earlier; without one no
					// playlist id can be reported.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.action.SAVE".equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancellations are honored on start so that the user can also cancel queued Intents.
		if (intent != null) {
			final String clientAction = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.action.CANCEL".equals(clientAction)) {
				// This runs on the main thread before queued intents are handled, so
				// onHandleIntent can see the flag for intents still waiting in the queue.
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.taskState = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service calls onDestroy, which cancels any store or expander still
				// running.
				this.stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
