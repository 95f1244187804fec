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
 * Runs each request on one worker thread, one intent at a time; ACTION_CANCEL is acted on earlier
 * in onStartCommand, which runs on the main thread, while earlier work may still be queued.
 */
public class Audio83624_PlaylistManager extends IntentService {

	public static final String ACTION_LOAD_PLAYLIST =
			"com.draralio.king.james.bible.free.Audio83624.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND_PLAYLIST =
			"com.draralio.king.james.bible.free.Audio83624.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE_PLAYLIST =
			"com.draralio.king.james.bible.free.Audio83624.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL =
			"com.draralio.king.james.bible.free.Audio83624.PlaylistManager.action.CANCEL";

	/**
	 * Every broadcast this class sends carries CATEGORY_DEFAULT, so a receiver's filter must list
	 * that category as well as the action.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED =
			"com.draralio.king.james.bible.free.Audio83624.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.draralio.king.james.bible.free.Audio83624.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.draralio.king.james.bible.free.Audio83624.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED =
			"com.draralio.king.james.bible.free.Audio83624.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR =
			"com.draralio.king.james.bible.free.Audio83624.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys use a different prefix from the actions and broadcasts; receivers must read them
	 * with exactly these strings.
	 */
	public static final String EXTRA_FILES_RES_ID =
			"com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
			"com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME =
			"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID =
			"com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS =
			"com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE =
			"com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// One day in milliseconds.
	public static final long DEFAULT_MAX_AGE = 86400000L;

	/**
	 * Static, so the playlist outlives this service instance; loads and expansions replace it, and
	 * save and expand both read from it.
	 */
	private static Playlist loadedPlaylist = null;
	/**
	 * The volatile fields are read by onStartCommand and onDestroy on the main thread while
	 * onHandleIntent writes them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile PlaylistFileStore playlistFile = null;
	private volatile PlaylistExpander playlistExpander = null;
	private volatile boolean cancelled = false;

	//
	// Constructor
	//

	public Audio83624_PlaylistManager() {
		super("Audio83624_PlaylistManager");
	}

	//
	// Static methods
	//

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	// Loads a Playlist from the specified (Preference) file.
	// This method does not notify of success or failure.
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
		// Returns null when the file is cancelled, failed, stale, missing or unreadable; the
		// status written by setStatus tells which.
		Playlist playlist = null;

		// The PlaylistFileStore will be used throughout this class to represent the file.
		playlistFile = new PlaylistFileStore();
		if (playlistFile != null) {
			try {
				// Try to load the playlist from the requested (Preference) file.
				long nowMillisecs = System.currentTimeMillis();
				playlistFile.load(this, playlistFilename);

				// A cancelled load leaves the status unchanged, so the caller sees
				// LOADING unless it finds the cancel itself.
				if (playlistFile.isCancelled() || playlistFile.isFailed()) {
					// Nothing is read; a cancel is reported by the caller.
					if (playlistFile.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Check how "fresh" this playlist is.
					long ageInMillisecs = nowMillisecs - playlistFile.timestamp;
					// A playlist that appears to be saved in the future is treated
					// the same as one exceeding the maximum allowed age.
					// If maxAgeMillisecs is <= 0, the age of the file is ignored.
					if (maxAgeMillisecs > 0L
							&& (ageInMillisecs < 0L || ageInMillisecs > maxAgeMillisecs)) {
						// Example: with the default maximum age of 86400000, a file saved 90000000
						// ms ago is STALE and no playlist is read from it.
						setStatus(PlaylistStatus.STALE);
					} else {
						// Read the playlist from the file.
						// This runs on the worker thread of the IntentService.
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				// FileNotFoundException is caught first because it is an IOException; swapping the
				// two handlers would report a missing file as ERROR_LOADING.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	// Gets the current "logical" status of a PlaylistManager instance.
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returns UNKNOWN when nothing has been stored; a stored name that is not a PlaylistStatus
		// constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"com.draralio.king.james.bible.free.Audio83624.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				String statusString = sharedPreferences.getString(
						"STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusString);
			}
		}

		return status;
	}

	// Sets the loaded playlist.
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	// Saves the given Playlist, if any, to the specified (Preference) file.
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips the save and ends in ERROR_SAVING
		// with an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Create a filestore object, but don't load the file.
			playlistFile = new PlaylistFileStore(playlist);
			if (playlistFile == null)
				return;

			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent saved = new Intent();
				saved.setAction(BROADCAST_PLAYLIST_SAVED);
				saved.addCategory(Intent.CATEGORY_DEFAULT);
				saved.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(saved);
				// Returning here keeps the error status and error broadcast below for the failure
				// paths only.
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null /*playlistId*/);
	}

	// Sets the given PlaylistStatus value into both the instance variable and the Preferences.
	private void setStatus(PlaylistStatus newStatus) {
		// The status is also written to preferences so the static isX helpers can read it without
		// an instance; commit() writes synchronously on the worker thread.
		status = newStatus;
		// Save the status to the SharedPreferences
		SharedPreferences sharedPreferences =
				getSharedPreferences("com.draralio.king.james.bible.free.Audio83624.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String playlistFilename, String playlistId) {
		Intent error = new Intent();
		error.setAction(BROADCAST_ERROR);
		// Add "category default"
		error.addCategory(Intent.CATEGORY_DEFAULT);
		// The broadcast carries whatever status was last set, so set the status before calling
		// this.
		error.putExtra(EXTRA_STATUS, status.name());
		if (playlistFilename != null)
			error.putExtra(EXTRA_FILENAME, playlistFilename);
		if (playlistId != null)
			error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(error);
	}

	// Returns true if the PlaylistManager is in the process of expanding a Playlist.
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = null;
		status = readStatus(context);
		return status==PlaylistStatus.EXPANDING;
	}

	// Returns true if the PlaylistManager is in the process of loading or expanding a Playlist.
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = null;
		status = readStatus(context);
		return status==PlaylistStatus.LOADING
				|| status==PlaylistStatus.EXPANDING;
	}

	// Returns true if the PlaylistManager is in the process of saving or expanding a Playlist.
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = null;
		status = readStatus(context);
		return status==PlaylistStatus.SAVING
				|| status==PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	// Marks any unfinished file or expander work as cancelled.
	@Override
	public void onDestroy() {
		// A running save is never marked cancelled, so a save that has started is not cut short by
		// destroying the service.
		if ((status!=PlaylistStatus.SAVING)
				&& playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
			playlistFile.taskState = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	//
	// Overridden methods
	//

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A maximum age of 0 or less turns off the freshness check in loadPlaylist.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
				if (filename != null && !"".equals(filename)) {

					// Try to load the playlist from the file.
					// This runs on the worker thread of the IntentService.
					playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Determine if we were canceled.
					if (cancelled
							|| (playlistFile!=null && playlistFile.isCancelled())
							|| (playlistExpander!=null && playlistExpander.isCancelled())
					) {
						// The PlaylistManager was cancelled.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// A cancelled load is reported as an error broadcast with status
						// CANCELLED_LOADING, not as PLAYLIST_NOT_LOADED.
						broadcastError(filename, null /*playlistId*/);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent loaded = new Intent();
							loaded.setAction(BROADCAST_PLAYLIST_LOADED);
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = playlist;
							loaded.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(loaded);
						}
					} else {
						Intent notLoaded = new Intent();
						notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is the one loadPlaylist left: STALE, NOT_FOUND,
						// ERROR_LOADING or, after a cancelled file load, still LOADING.
						notLoaded.putExtra(EXTRA_STATUS, status.name());
						notLoaded.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(notLoaded);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null /*playlistId*/);
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// The source is read once into a local, because loadedPlaylist can be replaced by
				// the end of this request.
				final Playlist sourcePlaylist = loadedPlaylist;
				if (sourcePlaylist != null) {
					// Get the Playlist ID up front, as we need to use it for a notification below.
					final String playlistId = sourcePlaylist.getId();
					final int filesResId
							= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId
							= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId
							= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId
							= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename
							= intent.getStringExtra(EXTRA_FILENAME);
					final boolean saveAfterExpanding
							= ("".equals(filename)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// If cancelled at this point, no need to expand.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null /*filename*/, sourcePlaylist.getId());
						return;
					} else if (sourcePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistExpander(
									sourcePlaylist.getId(), sourcePlaylist.getName());
							if (playlistExpander != null) {

								// Expand the playlist
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// This runs on the worker thread of the IntentService.
								playlist = playlistExpander
										.setDescription(sourcePlaylist.getDescription())
										.setRepeatMode(sourcePlaylist.getRepeatMode())
										.setPlaylistMode(sourcePlaylist.getPlaylistMode())
										.setCurrentIndex(sourcePlaylist.getCurrentIndex())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// Determine if we were canceled.
					if (playlistExpander!=null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							Intent expanded = new Intent();
							expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = playlist;
							expanded.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.getId());
							sendBroadcast(expanded);
						}
						// The save runs after the EXPANDED broadcast, so receivers get the new
						// playlist before it is written.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null /*filename*/, null /*playlistId*/);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename
						= intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is loaded at this moment; with none loaded the result is
				// ERROR_SAVING.
				savePlaylist(loadedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Tell the running work via this instance variable that the user wants to cancel.
				cancelled = true;
				if (playlistFile != null)
					playlistFile.taskState = TaskState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// stopSelf stops the service once any request already running finishes, and
				// onDestroy then cancels leftover file or expander work.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
