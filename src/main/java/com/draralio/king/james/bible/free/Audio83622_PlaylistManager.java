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
 * {@link IntentService} subclass for loading/expanding/saving playlist files.
 * This IntentService services 3 distinct request messages - file load request, expand request and file save request.
 * Cancel requests are handled in {@link #onStartCommand(Intent, int, int)}.
 */
public class Audio83622_PlaylistManager extends IntentService {

	/**
	 * Held statically so a later EXPAND or SAVE Intent, and the receivers, reach the Playlist
	 * loaded by an earlier Intent; it lives only as long as the process.
	 */
	private static Playlist currentPlaylist;						// Static reference to current Playlist
	private volatile PlaylistFileStore playlistStorage;				// Loads and saves Playlists from/to storage
	private volatile PlaylistExpander expander;						// Expands the current Playlist
	/**
	 * Set from onStartCommand on the main thread and read on the worker thread, hence volatile; it
	 * is never reset, so every later Intent to this instance sees it.
	 */
	private volatile boolean cancelled;								// Flag signals pending or immediate abort
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	// Cached current status, also persisted in SharedPreferences

	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public Audio83622_PlaylistManager() {
		super("Audio83622_PlaylistManager");
	}

	/**
	 * Get statically current Playlist.
	 * @return Current Playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Loads given named Playlist from storage
	 * @param filename File containing the Playlist
	 * @param maxAgeMillis Maximum age of the file, 0 or less to disable the check
	 * @return Playlist read from the file, else null if the file is stale, missing or cannot be loaded
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		// Stays null on every path except a fresh read, so STALE, NOT_FOUND, ERROR_LOADING and a
		// cancelled or failed read all return null.
		Playlist playlist = null;
		// Assigned to the field before reading so a CANCEL arriving in onStartCommand can mark
		// this store cancelled mid-read.
		playlistStorage = new PlaylistFileStore();
		if (playlistStorage != null) {
			try {
				// Capture the time so we can ascertain if file is stale
				final long nowMillis = System.currentTimeMillis();

				// Read the named file
				playlistStorage.load(this, filename);

				// A cancelled read sets no status here, leaving LOADING in place for the caller to
				// resolve.
				if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
					// Age is taken from the capture before the read, so time spent reading does
					// not count. With the 24 hour default of 86400000 ms, a file saved 25 hours
					// ago is 90000000 ms old and is STALE; a save time ahead of the clock gives a
					// negative age and is STALE too.
					final long playlistAge = nowMillis - playlistStorage.timestamp;
					// If not disabled (ie interval 0) and age is in the future or greater than specified interval, file is stale
					if (maxAgeMillis > 0L && (playlistAge < 0L || playlistAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStorage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStorage.isFailed()) {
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
	 * Read current persisted {@link PlaylistStatus}.
	 * @param contextWrapper Context in which {@link Intent} is currently executing
	 * @return Current Status of Playlist operation or default UNKNOWN
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// UNKNOWN is returned when nothing has been persisted yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Retrieve the app preferences.
		final SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.draralio.king.james.bible.free.Audio83622.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains("STATUS")) {
				final String statusString = sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored name is not a constant of
				// PlaylistStatus, so renaming a constant breaks status reads from earlier runs.
				status = PlaylistStatus.valueOf(statusString);
			}
		}
		return status;
	}

	/**
	 * Set statically current Playlist.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		Audio83622_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Save Playlist to new or overwritten File and broadcast the result.
	 * @param playlist Playlist to save
	 * @param filename filename to save to
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null Playlist, null filename or empty filename skips the write and falls through to
		// ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStorage = new PlaylistFileStore(playlist);
			if (playlistStorage == null) {
				return;
			}

			// SAVED and the broadcast follow only when save returned without throwing; an
			// IOException drops to ERROR_SAVING below.
			boolean succeeded = false;
			try {
				playlistStorage.save(this, filename);
				succeeded = true;
				setStatus(PlaylistStatus.SAVED);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (succeeded) {
				// Main activity listens for this broadcast and does its own processing
				final Intent i = new Intent();
				i.setAction("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(i);
				return;
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Cache the status and persist it in the app preferences.
	 * @param status New status
	 */
	private void setStatus(PlaylistStatus status) {
		// The cached copy feeds the STATUS extra of broadcasts; the persisted copy lets readStatus
		// answer from any context while the service runs or after it stops.
		this.status = status;
		// Get the app preferences to store the status
		final SharedPreferences sharedPrefs = getSharedPreferences("com.draralio.king.james.bible.free.Audio83622.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			final SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit is synchronous, so a readStatus right after this call sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast the Error message encapsulated in the Intent
	 * @param filename of file if file load or save was the cause of error (else null)
	 * @param playlistID of Playlist if Playlist expansion
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent i = new Intent();
		i.setAction("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whichever status was set last, so setStatus must come before each broadcastError
		// call.
		i.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			i.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			i.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(i);
	}

	/**
	 * Is Playlist expansion in progress?
	 * @param contextWrapper Context in which {@link Intent} is currently executing
	 * @return true if expanding
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Is overall Playlist operation currently loading/expanding?
	 * @param contextWrapper Context in which {@link Intent} is currently executing
	 * @return true if loading or expanding
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Is overall Playlist operation currently saving/expanding?
	 * @param contextWrapper Context in which {@link Intent} is currently executing
	 * @return true if saving or expanding
	 */
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * IntentService Worker lifecycle method
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * IntentService Worker lifecycle method
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Cancel pending load or save file processing
		if (status != PlaylistStatus.SAVING) {
			// A running save is left alone so the file is not left half written.
			if (playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
				playlistStorage.taskState = TaskState.CANCELLED;
			}
		}
		// Cancel Expansion processing
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.action.LOAD".equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, one day; a value of 0 or less turns the staleness check
				// off.
				final long maxAgeMillis = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {

					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation wins over a result: even a successfully loaded Playlist is
					// discarded if a CANCEL arrived during the read.
					boolean callbackBusy = (cancelled ||
							(playlistStorage != null && playlistStorage.isCancelled()) ||
							(expander != null && expander.isCancelled()));
					if (callbackBusy) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					} else {

						if (playlist != null) {
							// Broadcast message back to calling Activity so it can pick up the loaded Playlist
							if (playlist != null) {
								Intent i = new Intent();
								i.setAction("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.PLAYLIST_LOADED");
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// The static Playlist is set before the broadcast so receivers
								// reading it get the new one.
								Audio83622_PlaylistManager.currentPlaylist = playlist;
								i.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(i);
							}
						} else {
							Intent i = new Intent();
							i.setAction("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// NOT_LOADED carries the reason (STALE, NOT_FOUND or ERROR_LOADING) so
							// the receiver can expand instead.
							i.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
							i.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
						}
					}
				}

			} else if ("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Playlist ID retained for error broadcasts
				String playlistID = null;
				// Expansion works on the Playlist already loaded; with none present it ends as
				// ERROR_EXPANDING with no ID.
				final Playlist c = Audio83622_PlaylistManager.getCurrentPlaylist();
				Playlist playlist = null;
				if (c != null) {
					playlistID = c.getId();
					// 0 is the default when an extra is absent, and getStringArray throws
					// Resources.NotFoundException for it, so callers must send all four IDs.
					final int filesResID = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResID = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResID = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResID = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					// A null filename passes this check when saving is requested, and savePlaylist
					// then reports ERROR_SAVING.
					final boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					boolean callbackBusy = cancelled;
					if (callbackBusy) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, c.getId());
						return;

					} else if (c != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Construct a PlaylistExpander
							expander = new PlaylistExpander(c.getId(), c.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResID);
								String[] titles = resources.getStringArray(titlesResID);
								String[] descriptions = resources.getStringArray(descriptionsResID);
								String[] types = resources.getStringArray(trackTypesResID);
								// Blocking expansion of the Playlist using the given resource arrays
								playlist = expander.setSource(c.getSource())
										.setDescription(c.getDescription())
										.setPlaylistMode(c.getPlaylistMode())
										.setRepeatMode(c.getRepeatMode())
										.addTracks(files, titles, descriptions, types)
										.build();
							}
						}
					}

					// Checked after the blocking expand so a CANCEL arriving during expansion is
					// reported as CANCELLED_EXPANDING rather than EXPANDED.
					callbackBusy = expander != null && expander.isCancelled();
					if (callbackBusy) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Broadcast message back to calling Activity so it can pick up the expanded Playlist
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the static Playlist before the broadcast and before the
							// optional save, which writes this expanded one.
							Audio83622_PlaylistManager.currentPlaylist = playlist;
							i.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(i);
						}
						// Save the expanded Playlist if requested
						if (savePlaylist)
							savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if ("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				savePlaylist(Audio83622_PlaylistManager.getCurrentPlaylist(), filename);
				
			} else if ("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Cancel requests are handled here so they take effect while another Intent is executing
		if (intent != null) {
			if ("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				// Runs on the main thread while onHandleIntent may be blocked on the worker, which
				// is why cancellation lives here and not in onHandleIntent.
				cancelled = true;

				// If a file load is in progress, cancel it
				if (playlistStorage != null) {
					playlistStorage.taskState = TaskState.CANCELLED;
				}
				// If a playlist expansion is in progress, cancel it
				if (expander != null) {
					expander.cancel();
				}
				// Stop IntentService as now cancelled
				stopSelf();
			}
		}
		// The CANCEL Intent is still queued and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
