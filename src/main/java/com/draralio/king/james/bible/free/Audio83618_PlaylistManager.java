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
 * <p>Loads a Playlist from a file in a background thread as a service. Expands a Playlist from
 * resource arrays of files, titles, descriptions and track types, and saves it.</p>
 */
public class Audio83618_PlaylistManager extends IntentService {

	// Actions
	private static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83618.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83618.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83618.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83618.PlaylistManager.action.CANCEL";

	// Preferences
	private static final String PREFS_NAME = "com.draralio.king.james.bible.free.Audio83618.PlaylistManager";
	/**
	 * The status is stored in shared preferences so that callers without a bound service can query
	 * it; the stored value is the enum constant name.
	 */
	private static final String PREF_KEY_STATUS = "STATUS";

	// Broadcasts
	private static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.ERROR";

	// Extras
	private static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread, and both sides read and write them.
	 */
	private volatile PlaylistFileStore playlistFile;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so that receivers can read the result after a broadcast; it is shared by every
	 * instance and outlives the service.
	 */
	private static Playlist currentPlaylist;

	public Audio83618_PlaylistManager() {
		super("Audio83618_PlaylistManager");
	}

	/**
	 * <p>Returns the current {@link Playlist}. A Playlist may or may not have been loaded and/or 
	 * expanded at the time of the call.</p>
	 * @return the current Playlist, or {@code null} if none has been loaded
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * <p>Sets the current Playlist.</p>
	 * @param playlist the Playlist to use
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * <p>Returns the status of the PlaylistManager service.</p>
	 * @param context the context to use
	 * @return the PlaylistStatus
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
			final String s = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
			// constant name.
			status = PlaylistStatus.valueOf(s);
		}

		return status;
	}

	/**
	 * @param context the context to use
	 * @return {@code true} if the PlaylistManager service is expanding a playlist, {@code false} otherwise
	 */
	static boolean isExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING) ? true : false;
	}
	
	/**
	 * @param context the context to use
	 * @return {@code true} if the PlaylistManager service is loading or expanding, {@code false} otherwise
	 */
	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		// EXPANDING also counts as loading because a failed load is followed by an expand.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) ? true : false;
	}

	/**
	 * @param context the context to use
	 * @return {@code true} if the PlaylistManager service is saving or expanding a playlist,
	 * {@code false} otherwise
	 */
	static boolean isSaving(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		// EXPANDING also counts as saving because an expand may end in a save.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) ? true : false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// An in-progress save is left running so that the file is not left half written; reads and
		// non-saving writes are marked cancelled.
		if (status != PlaylistStatus.SAVING &&
				playlistFile != null &&
				(playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.taskState = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
				expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 86400000 ms, which is 24 * 60 * 60 * 1000.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);		// 24 hours

				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked before the result is used, because a cancel can
					// arrive from onStartCommand while the load is in progress.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled() ||
							(expander != null && expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							broadcastPlaylistLoaded(filename, playlist);
						}
						else {
							broadcastPlaylistNotLoaded(filename);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				Playlist expanded = null;
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = getCurrentPlaylist();
				String playlistId = null;

				if (playlist != null) {
					playlistId = playlist.getId();
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving happens only when the flag is set and the filename is not empty. A
					// null filename still passes this test, but savePlaylist rejects it.
					final boolean saveAfterExpanding = (!"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) ? true : false;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else if (playlist != null) {
						final Resources res = getResources();

						if (res != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								// A resource ID of 0, the default for a missing extra, makes
								// getStringArray throw Resources.NotFoundException.
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] types = res.getStringArray(typesResId);
								expanded = expander.setFolder(playlist.getFolder()).
										setRepeatMode(playlist.getRepeatMode()).
										setPlaylistMode(playlist.getPlaylistMode()).
										setDescription(playlist.getDescription()).
										addTracks(files, titles, descriptions, types).
										build();
							}
						}
					}

					// A cancel that arrives during build is reported as cancelled even if build
					// returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						broadcastPlaylistExpanded(expanded);
						if (saveAfterExpanding) {
							// The EXPANDED broadcast goes out before the save, so receivers see
							// the new playlist even if the save later fails.
							savePlaylist(expanded, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final Playlist expanded = getCurrentPlaylist();
				// Saves whatever is current; a null playlist yields ERROR_SAVING rather than an
				// exception.
				savePlaylist(expanded, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// Cancel has to be handled here on the main thread, because onHandleIntent processes
			// intents one at a time and would only see this intent after the running task
			// finished.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.taskState = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf is asked to stop the service; onDestroy then cancels any file task or
				// expander still running.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * <p>Loads a Playlist from a file and updates the status accordingly.</p>
	 * @param filename a filename to load the Playlist from
	 * @param maxAgeMillisecs the maximum age of a playlist that can be loaded. Set to zero or less
	 * to ignore the age check
	 * @return a Playlist, or {@code null} if it was not loaded
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistFile = new PlaylistFileStore();

		if (playlistFile != null) {
			try {
				final long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled or failed open leaves the playlist null; the caller reads the
				// cancelled state itself.
				if (playlistFile.isCancelled() || playlistFile.isFailed()) {
					if (playlistFile.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else {
					final long diff = now - playlistFile.timestamp;
					// A negative difference means the file timestamp is in the future, and that is
					// also treated as stale. For example, with the default age, a file that is 25
					// hours old is stale.
					if (maxAgeMillisecs > 0 && (diff < 0 || diff > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * <p>Saves a Playlist to a file. Broadcasts the outcome of the save with an
	 * appropriate broadcast action.</p>
	 * @param playlist the Playlist to save
	 * @param filename the filename to save the Playlist to
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean saved = false;

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFileStore(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					saved = true;
				}
				catch (IOException e) {
					saved = false;
					e.printStackTrace();
				}
			}
		}

		if (! saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * <p>Sets the current status of the PlaylistManager service.</p>
	 * @param status the PlaylistStatus
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_KEY_STATUS, status.name());
				// commit writes synchronously, so the status is stored before the broadcast that
				// follows and is visible to receivers.
				editor.commit();
			}
		}
	}

	/**
	 * <p>Makes the loaded playlist the current one and broadcasts that it was loaded.</p>
	 * @param filename the filename that was loaded
	 * @param playlist the playlist loaded
	 */
	private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// The static playlist is set before the broadcast goes out, so receivers that call
		// getCurrentPlaylist get this playlist.
		currentPlaylist = playlist;
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		sendBroadcast(broadcastIntent);
	}

	/**
	 * <p>Broadcasts that no playlist was loaded, together with the current status.</p>
	 * @param filename the filename that was loaded
	 */
	private void broadcastPlaylistNotLoaded(final String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		sendBroadcast(broadcastIntent);
	}

	/**
	 * <p>Makes the expanded playlist the current one and broadcasts that it was expanded.</p>
	 * @param playlist the expanded Playlist
	 */
	private void broadcastPlaylistExpanded(final Playlist playlist) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		currentPlaylist = playlist;
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

		sendBroadcast(broadcastIntent);
	}

	/**
	 * <p>Broadcasts that a playlist was saved.</p>
	 * @param filename the filename that was saved to
	 */
	private void broadcastPlaylistSaved(final String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		sendBroadcast(broadcastIntent);
	}

	/**
	 * <p>Broadcasts an error status.</p>
	 * @param filename the filename, or null if not applicable
	 * @param playlistId the playlist ID, or null if not applicable
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status is read from the field, so setStatus must be called before any broadcastError
		// call.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		sendBroadcast(broadcastIntent);
	}

}
