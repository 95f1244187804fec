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
 * The background worker service that handles loading, expanding, and saving playlists.
 */
public class Audio83617_PlaylistManager extends IntentService {
	
	/** The current playlist. */
	private static Playlist currentPlaylist;
	/** The PlaylistFileStore worker object. */
	private volatile PlaylistFileStore fileStore;
	/** The PlaylistExpander worker object. */
	private volatile PlaylistExpander expander;
	/** Flag to indicate that the user cancelled the requested operation. */
	private volatile boolean cancelled;
	/** The playlist status. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio83617_PlaylistManager() {
		// The simple class name becomes the name of the worker thread.
		super(Audio83617_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Gets the current playlist.
	 * @return the current playlist, or {@code null} if there is no current playlist
	 */
	static Playlist getCurrentPlaylist() {
		// Shared across the process, so receivers can read the result after a loaded or expanded
		// broadcast without it travelling in the intent.
		return currentPlaylist;
	}
	
	/**
	 * Reads the persisted playlist status from {@code Preferences}.
	 * @param context the {@code ContextWrapper} context
	 * @return the status of the most recent operation, or
	 * {@link PlaylistStatus#UNKNOWN UNKNOWN} if not found
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Default playlist status
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Read the results from storage
		SharedPreferences preferences = context.getSharedPreferences(
				"com.draralio.king.james.bible.free.Audio83617.PlaylistManager", Context.MODE_PRIVATE);
		// Only a stored value replaces the UNKNOWN default; valueOf throws if the stored text is
		// not a PlaylistStatus name.
		if (preferences != null && preferences.contains("STATUS")) {
			String status = preferences.getString("STATUS",
					PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(status);
		}
		return result;
	}
	
	/**
	 * Sets the currently loaded playlist.
	 * @param playlist the new playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio83617_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Loads a playlist from storage.
	 * @param filename the file name of the playlist
	 * @param maxAgeMillis the maximum age in milliseconds to consider the playlist
	 * not stale; a value of {@code 0} or less assumes the playlist is not stale
	 * @return the {@code Playlist} loaded, or {@code null} if the playlist
	 * could not be loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Initialize the result
		Playlist playlist = null;
		// Load the file
		fileStore = new PlaylistFileStore();
		if (fileStore != null) {
			try {
				// Taken before opening the file, so the time spent reading does not count toward
				// the playlist's age.
				long now = System.currentTimeMillis();
				// Load the file
				fileStore.load(this, filename);
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					// Within an acceptable age?
					long diff = now - fileStore.timestamp;
					// A timestamp in the future (negative diff) counts as stale, as does one older
					// than maxAgeMillis; with maxAgeMillis of 0 or less any age is accepted.
					if (maxAgeMillis > 0
							&& (diff < 0 || diff > maxAgeMillis)) {
						// A stale file is not read, so null is returned and the caller reports the
						// playlist as not loaded.
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file is an expected outcome, so it gets its own status and no stack
				// trace.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null when the file was stale, missing, failed, cancelled or unreadable; the status
		// written above tells these apart.
		return playlist;
	}
	
	/**
	 * Saves a playlist to storage in the background.
	 * @param playlist the {@code Playlist} to save
	 * @param filename the file name to save the playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty name fails at once and no file store is created.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Set before writing so isSavingOrExpanding reports true while the file is written.
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistFileStore(playlist);
			if (fileStore != null) {
				try {
					fileStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Inform listeners
					Intent broadcast = new Intent();
					// The file name goes with the broadcast so listeners can match it to their
					// request.
					broadcast.setAction("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}

	}
	
	/**
	 * Updates the current status.
	 * @param status the new status
	 */
	private void setStatus(PlaylistStatus status) {
		// Stored in memory and committed synchronously to preferences, so the static readers see
		// the new status as soon as this returns.
		this.status = status;
		// Update the status in storage
		SharedPreferences preferences = getSharedPreferences("com.draralio.king.james.bible.free.Audio83617.PlaylistManager",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcast an error to listeners.
	 * @param filename the file name to broadcast
	 * @param playlistId the playlist ID to broadcast
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status set just before this call, which lets receivers tell which operation
		// failed.
		broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcast);
	}

	/**
	 * Indicates whether an expand operation is in progress.
	 * @param context the {@code ContextWrapper} context
	 * @return {@code true} if a playlist expansion is in progress
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted status, so it can be called without a reference to the running
		// service.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Indicates whether a load or expand operation is in progress.
	 * @param context the {@code ContextWrapper} context
	 * @return {@code true} if a playlist is being loaded or expanded
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Indicates whether a save or expand operation is in progress.
	 * @param context the {@code ContextWrapper} context
	 * @return {@code true} if a save or expand operation is in progress
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish so the file is not left half written.
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null &&
					(fileStore.isPending() || fileStore.isRunning())) {
				// Request task cancellation
				fileStore.taskState = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			// Request task cancellation
			expander.cancel();
		}
		
		// Super method
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A restarted service can deliver a null intent; it is ignored.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.action.LOAD".equals(action)) {
				// Load action
				setStatus(PlaylistStatus.LOADING);
				// Get the intent parameters
				String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// With no age supplied the playlist is stale after one day (86400000 ms = 24 × 60
				// × 60 × 1000).
				long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename)) {
					// Invalid input
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Load the playlist file
					Playlist playlist = loadPlaylist(filename, maxAge);
					// A cancel raised while loading discards any playlist read, even a complete
					// one.
					if (cancelled || (fileStore != null && fileStore.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						// Swallow the results, inform listeners, and we're done
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// Not-loaded is its own broadcast rather than an error, carrying the
						// status that says why, such as STALE or NOT_FOUND.
						if (playlist == null) {
							// Error loading the playlist
							Intent broadcast = new Intent();
							broadcast.setAction("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS",
									status.name());
							broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						} else {
							// Loaded the playlist successfully
							if (playlist != null) {
								// Inform listeners
								Intent broadcast = new Intent();
								broadcast.setAction("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Set the current playlist for use by listeners
								currentPlaylist = playlist;
								broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						}
					}
				}
			} else if ("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand action
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds on the playlist already loaded; with none there is nothing to
				// expand.
				Playlist source = currentPlaylist;
				if (source != null) {
					Playlist playlist = null;
					// Get the intent parameters
					String playlistId = source.getId();
					// A missing resource id is read as 0, which getStringArray rejects with an
					// exception.
					int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
							0);
					int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
							0);
					int desResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					int trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					boolean saveWhenFinished = false;
					// A null file name passes this check; savePlaylist then rejects it with
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						saveWhenFinished = intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false);
					}
					// Only a cancel seen before work starts skips expansion; a later one is caught
					// by the expander check below.
					if (cancelled) {
						// We are done -- swallow the results
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						return;
					} else {
						// Expand the listing
						Resources resources = getResources();
						if (resources != null) {
							// Id, title, description, modes and options are copied from the source
							// playlist; only the tracks come from the resource arrays.
							expander = new PlaylistExpander(source.getId(), source.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId),
										titles = resources.getStringArray(titlesResId),
										descriptions = resources.getStringArray(desResId),
										trackTypes = resources.getStringArray(trackTypesResId);
								playlist = expander.setDescription(source.getDescription())
										.setRepeatMode(source.getRepeatMode())
										.setPlaylistMode(source.getPlaylistMode())
										.setCurrentIndex(source.getCurrentIndex())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					if (expander != null && expander.isCancelled()) {
						// We're done -- swallow the results
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist == null) {
							// Expansion error
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						} else {
							// Expanded the playlist
							setStatus(PlaylistStatus.EXPANDED);
							// Inform listeners
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Set the current playlist for use by listeners
								currentPlaylist = playlist;
								broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID",
										playlist.getId());
								sendBroadcast(broadcast);
							}
							// Saving runs on the same worker thread, after listeners already have
							// the expanded playlist.
							if (saveWhenFinished) {
								// Save the playlist in the background
								savePlaylist(playlist, filename);
							}
						}
					}
				} else {
					// Nothing to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.action.SAVE".equals(action)) {
				// The save action
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// Saves whatever playlist was last loaded or expanded; a null playlist ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.action.CANCEL".equals(action)) {
				// The cancel action is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null &&
				"com.draralio.king.james.bible.free.Audio83617.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Runs on the main thread while onHandleIntent may be busy, so the flag and the task
			// states are how the running work learns of the cancel.
			cancelled = true;
			if (fileStore != null) {
				// Request task cancellation
				fileStore.taskState = TaskState.CANCELLED;
			}
			if (expander != null) {
				// Request task cancellation
				expander.cancel();
			}
			// The cancel intent still goes to the queue through the super call, where
			// onHandleIntent ignores it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);	
	}

}
