/*
 * Runs playlist work on a background queue: LOAD reads a playlist file and checks its age, EXPAND
 * rebuilds the loaded playlist from string-array resources, and SAVE writes the loaded playlist to
 * a file. Each step writes a status both to a field and to shared preferences, so that the static
 * helpers can report progress to callers that hold only a ContextWrapper. Results reach other
 * components as broadcasts carrying the filename, playlist id or status. The static loadedPlaylist
 * links the actions: LOAD fills it, EXPAND reads it and replaces it, and SAVE writes it out.
 * CANCEL is acted on when the intent arrives, so it can stop work that is already running.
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

/**
 *
 * Service that manages the whole process of loading,
 * expanding and saving Audio83677 playlists
 *
 */
public class Audio83677_PlaylistManager extends IntentService {

	/**
	 * Static, so one playlist is shared by every instance of the service and by the static
	 * accessors; LOAD and EXPAND set it before they broadcast, so receivers that call
	 * getLoadedPlaylist see the new value.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile.
	 */
	private volatile boolean cancelled;

	/**
	 * Mirrors the last value written to preferences; broadcastError and the not-loaded broadcast
	 * read their status extra from here.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Kept as a field so onStartCommand and onDestroy can reach a running expansion and cancel it.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Replaced by every load and save; onStartCommand and onDestroy cancel it through its
	 * taskState.
	 */
	private volatile PlaylistFileStore fileStore;

	/**
	 *
	 * Returns the current status of the
	 * playlist manager.
	 *
	 */
	static PlaylistStatus readStatus(
	        final ContextWrapper context) {
		PlaylistStatus outStatus = PlaylistStatus.UNKNOWN;
		// The preferences name and the "STATUS" key must match those in updateStatus, or readers
		// will only ever see UNKNOWN.
		final SharedPreferences prefs = context.getSharedPreferences(
		        "com.draralio.king.james.bible.free.Audio83677.PlaylistManager",
		        Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf needs the stored text to be an exact PlaylistStatus constant name;
			// updateStatus stores status.name(), so the two agree.
			outStatus = PlaylistStatus.valueOf(prefs.getString(
			                "STATUS", PlaylistStatus.UNKNOWN.name()));

		}
		return outStatus;
	}

	/**
	 *
	 * @return true if the expander is currently expanding
	 */
	static boolean isExpanding(final ContextWrapper context){
		boolean isExpanding = false;
		if (readStatus(context) == PlaylistStatus.EXPANDING){
			isExpanding = true;
		}
		return isExpanding;
	}

	/**
	 *
	 * @return true if the playlist manager is currently loading or expanding
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context){
		boolean isLorE = false;
		// Reads preferences once, so both comparisons test the same value.
		final PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING){
			isLorE = true;
		}
		return isLorE;
	}

	/**
	 *
	 * @return true if the playlist manager is currently saving or expanding
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context){
		boolean isSorE = false;
		final PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING){
			isSorE = true;
		}
		return isSorE;
	}

	/**
	 *
	 * Returns a reference to the playlist
	 * currently loaded in the playlist manager.
	 *
	 */
	static Playlist getLoadedPlaylist(){
		return loadedPlaylist;
	}

	/**
	 *
	 * Sets the playlist currently loaded
	 * in the playlist manager.
	 *
	 * @param playlist
	 */
	static void setLoadedPlaylist(
	    final Playlist playlist){
		loadedPlaylist = playlist;
	}

	/**
	 * Creates the service and names its worker thread.
	 */
	public Audio83677_PlaylistManager() {
		super("Audio83677_PlaylistManager");
	}

	/**
	 *
	 * Loads a playlist from a file.  If the file
	 * is older than the given maximum age, the
	 * status becomes STALE and nothing is returned.
	 *
	 * @param filename
	 * @param maxAgeMillisecs
	 * @return the loaded playlist, or null
	 */
	private Playlist loadPlaylist(final String filename,
	                              final long maxAgeMillisecs) {
		Playlist outPlaylist = null;

		fileStore = new PlaylistFileStore();

		if (fileStore != null) {
			try {
				// The time is taken before loading, so a slow read does not add to the file's
				// measured age.
				final long curTime = System.currentTimeMillis();
				fileStore.load(this, filename);

				// If the store was cancelled, no status is set here and the status stays LOADING.
				if (!fileStore.isCancelled()
				        && !fileStore.isFailed()) {

					final long mtime = fileStore.timestamp;
					final long ageMillisecs = curTime - mtime;

					// A maxAge of zero or less turns the age check off. With the default of
					// 86400000 ms (24 hours), a file written 25 hours ago has an age of 90000000
					// ms, becomes STALE and yields null. A timestamp in the future gives a
					// negative age and is also treated as stale.
					if (maxAgeMillisecs > 0
					        && (ageMillisecs < 0 ||
					            ageMillisecs > maxAgeMillisecs)) {
						// the playlist file is too old
						updateStatus(PlaylistStatus.STALE);
					} else {
						// Only this branch returns a playlist; every other path returns null and
						// leaves the reason in status.
						outPlaylist = fileStore.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				} else if (fileStore.isFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException fnfe) {
				// playlist file not found on device
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ioe) {
				// some other I/O error occurred while reading playlist
				ioe.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return outPlaylist;
	}

	/**
	 *
	 * Saves the current playlist to a file
	 *
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(final Playlist playlist,
	                          final String filename) {
		if (playlist != null && filename != null
		        && !"".equals(filename)) {
			// Set before the store is created, so onDestroy sees SAVING and does not cancel this
			// save.
			updateStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistFileStore(playlist);
			if (fileStore == null) {
				return;
			}
			try {
				fileStore.save(this, filename);
				updateStatus(PlaylistStatus.SAVED);
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(
				    "com.draralio.king.james.bible.free.Audio83677.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(
				    Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(
				    "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				    filename);
				sendBroadcast(broadcastIntent);
				// Returning here skips the shared failure path below. That path handles both
				// rejected arguments and an IOException from the save.
				return;
			} catch (final IOException ioe) {
				ioe.printStackTrace();
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		// A null or empty filename, a null playlist and a failed write all end here. The filename
		// extra is added only if it is not null.
		broadcastError(filename, null);
	}

	/**
	 *
	 * Updates the status of the playlist manager.
	 *
	 * @param status
	 */
	private void updateStatus(final PlaylistStatus status) {
		// The field is set first, so an error broadcast sent right after this call carries the new
		// status.
		this.status = status;

		final SharedPreferences prefs = getSharedPreferences(
		    "com.draralio.king.james.bible.free.Audio83677.PlaylistManager",
		    Context.MODE_PRIVATE);

		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus called from another thread sees the
				// new value once this method returns.
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// IntentService calls this on a single worker thread, one intent at a time, so LOAD,
		// EXPAND and SAVE never overlap within one service instance.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83677.PlaylistManager.action.LOAD"
			        .equals(action)) {

				// LOADING is published before the filename is checked, so status never stays at an
				// older value while this request is handled.
				updateStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(
				    "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");

				// Defaults to 86400000 ms, one day, when the caller passes no maximum age.
				final long maxAgeMillisecs = intent.getLongExtra(
				                                 "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
				                                 86400000L);

				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename,
					                                             maxAgeMillisecs);



					// Any of three cancel signals sends the request to CANCELLED_LOADING: the
					// service flag, the file store, or the expander (which may remain from an
					// earlier EXPAND).
					if (!cancelled &&
					        ((fileStore == null
					          || !fileStore.isCancelled())
					         && (expander == null
					             || !expander.isCancelled()))) {
						if (playlist != null) {
							// broadcast filename so that
							// the user interface can update
							if (playlist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(
								    "com.draralio.king.james.bible.free.Audio83677.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(
								    Intent.CATEGORY_DEFAULT);

								loadedPlaylist = playlist;

								broadcastIntent.putExtra(
								    "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
								    filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// broadcast status so that
							// the user interface can update
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
							    "com.draralio.king.james.bible.free.Audio83677.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(
							    Intent.CATEGORY_DEFAULT);
							// The status here is whatever loadPlaylist left behind, such as STALE,
							// NOT_FOUND or ERROR_LOADING, so the interface can tell why no
							// playlist arrived.
							broadcastIntent.putExtra(
							    "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS",
							    status.name());
							broadcastIntent.putExtra(
							    "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
							    filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// broadcast status so that
						// the user interface can update
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// broadcast status so that
					// the user interface can update
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.draralio.king.james.bible.free.Audio83677.PlaylistManager.action.EXPAND"
			           .equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);

				// Copied to a local so that a setLoadedPlaylist call during expansion cannot
				// change the playlist being expanded.
				final Playlist playlistToExpand = loadedPlaylist;
				String playlistId = null;
				Playlist expandedPlaylist = null;
				int filesResId = 0;
				int optTitlesResId = 0;
				int optDescriptionsResId = 0;
				int optTrackTypeDisplayNamesResId = 0;
				String newPlaylistFilename = null;
				boolean saveAfterExpanding = false;

				if (playlistToExpand != null) {
					playlistId = playlistToExpand.getId();

					filesResId = intent.getIntExtra(
					                 "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);

					optTitlesResId = intent.getIntExtra(
					                     "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);

					optDescriptionsResId = intent.getIntExtra(
					                           "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

					optTrackTypeDisplayNamesResId = intent.getIntExtra(
					                                    "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					newPlaylistFilename = intent.getStringExtra(
					                          "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");

					// A null filename passes this test, so the flag is still read; savePlaylist
					// then rejects the null name and reports ERROR_SAVING.
					if (!"".equals(newPlaylistFilename)) {
						saveAfterExpanding = intent.getBooleanExtra(
						                         "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
						                         false);
					}

					if (cancelled) {
						// broadcast status so that
						// the user interface can update
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					} else if (playlistToExpand != null) {
						final Resources res = getResources();

						if (res != null) {
							// The new expander takes the id and name from the loaded playlist. The
							// builder calls below copy its title, description, repeat mode and
							// playlist mode, then add tracks built from the four resource arrays.
							expander = new PlaylistExpander(
								playlistToExpand.getId(),
								playlistToExpand.getName());

							if (expander != null) {
								final String[] filesArray = res.getStringArray(
								                                filesResId);

								final String[] titlesArray = res.getStringArray(
								                                 optTitlesResId);

								final String[] descriptionsArray = res.getStringArray(
								        optDescriptionsResId);

								final String[] trackTypeDisplayNamesArray =
								    res.getStringArray(
								        optTrackTypeDisplayNamesResId);

								expandedPlaylist = expander.setTitle(playlistToExpand.getTitle())
								                   .setDescription(playlistToExpand.getDescription())
								                   .setRepeatMode(playlistToExpand.getRepeatMode())
								                   .setPlaylistMode(playlistToExpand.getPlaylistMode())
								                   .addTracks(filesArray,
								                      titlesArray,
								                      descriptionsArray,
								                      trackTypeDisplayNamesArray)
								                   .build();
							}
						}
					}

					// Checked before the result, because cancelling during addTracks may still
					// leave build with a return value. If so, a cancelled run reports
					// CANCELLED_EXPANDING instead of EXPANDED.
					if (expander != null &&
					        expander.isCancelled()) {
						// broadcast status so that
						// the user interface can update
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						updateStatus(
						    PlaylistStatus.EXPANDED);

						// broadcast status so that
						// the user interface can update
						if (expandedPlaylist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
							    "com.draralio.king.james.bible.free.Audio83677.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(
							    Intent.CATEGORY_DEFAULT);

							// The loaded playlist is replaced before the broadcast, so receivers
							// fetch the expanded version.
							loadedPlaylist = expandedPlaylist;

							broadcastIntent.putExtra(
							    "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID",
							    expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}

						// The save runs after the EXPANDED broadcast, so listeners get
						// PLAYLIST_EXPANDED before PLAYLIST_SAVED or a save error.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist,
							             newPlaylistFilename);
						}
					} else {
						// broadcast status so that
						// the user interface can update
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// no playlist loaded to expand
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.draralio.king.james.bible.free.Audio83677.PlaylistManager.action.SAVE"
			           .equals(action)) {
				updateStatus(PlaylistStatus.SAVING);

				final Playlist playlist = loadedPlaylist;
				// If no playlist is loaded or the filename is missing, savePlaylist sets
				// ERROR_SAVING and broadcasts an error.
				final String filename = intent.getStringExtra(
				                            "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			} else if ("com.draralio.king.james.bible.free.Audio83677.PlaylistManager.action.CANCEL"
			           .equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * IntentService queues intents for the worker thread, so a CANCEL handled only in
	 * onHandleIntent would wait behind the work it is meant to stop. Checking it here, on the main
	 * thread as each intent arrives, lets it reach the running store and expander at once.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags,
	                          final int startId) {
		if (intent != null &&
		        "com.draralio.king.james.bible.free.Audio83677.PlaylistManager.action.CANCEL"
		        .equals(intent.getAction())) {
			cancelled = true;
			if (fileStore != null) {
				// cancel long-running operation
				fileStore.taskState = TaskState.CANCELLED;
			}
			if (expander != null) {
				// cancel long-running operation
				expander.cancel();
			}
			// The CANCEL intent is still passed to super, so it is also queued; onHandleIntent
			// does nothing for it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A store still pending or running is cancelled unless the status is SAVING, so a save in
		// progress is left to finish when the service is destroyed.
		if (status != PlaylistStatus.SAVING &&
		        fileStore != null &&
		        (fileStore.isPending()
		         || fileStore.isRunning())) {
			// stop long-running operation
			fileStore.taskState = TaskState.CANCELLED;
		}
		if (expander != null &&
		        (expander.isPending()
		         || expander.isRunning())) {
			// stop long-running operation
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 *
	 * Broadcasts an error that occurred during
	 * playlist loading/saving/expanding
	 *
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(final String filename,
	                          final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
		    "com.draralio.king.james.bible.free.Audio83677.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(
		    Intent.CATEGORY_DEFAULT);
		// The status extra always comes from the status field, so callers set the status before
		// calling this method; the filename and playlist id extras are added only when given.
		broadcastIntent.putExtra(
		    "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS",
		    status.name());
		if (filename != null) {
			broadcastIntent.putExtra(
			    "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
			    filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(
			    "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID",
			    playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

}
