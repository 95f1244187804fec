/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome by broadcast. The current status is kept in a field and also
 * written to private shared preferences, so other components can check it through the static
 * readStatus helpers without binding to the service. The playlist being worked on is passed
 * through the static currentPlaylist: LOAD fills it from a file, EXPAND reads it, builds a fuller
 * playlist from string-array resources and replaces it, and SAVE writes it out. Cancellation
 * arrives through onStartCommand on the main thread and sets volatile flags that the worker checks
 * between steps.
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

public class Audio83675_PlaylistManager extends IntentService {

	/**
	 * Written on the main thread by a CANCEL intent and read on the worker thread, so it is
	 * volatile. Nothing here resets it to false, so once set it affects every later intent handled
	 * by this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by each load or save; onStartCommand and onDestroy may mark it cancelled from the
	 * main thread while the worker is using it.
	 */
	private volatile PlaylistFileStore fileStore;
	private volatile PlaylistExpander expander;
	/**
	 * Last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast report
	 * its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so that receivers can fetch the playlist with getCurrentPlaylist after a LOADED or
	 * EXPANDED broadcast, which carry only a filename or an id.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reads the value that setStatus stored in the same preferences file, giving UNKNOWN if no
	 * status has been written yet. valueOf throws IllegalArgumentException if the stored string is
	 * not a constant name.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = context
				.getSharedPreferences(
						"com.draralio.king.james.bible.free.Audio83675.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains("STATUS")) {
				status = PlaylistStatus.valueOf(preferences.getString(
						"STATUS", status.name()));
			}
		}

		return status;
	}

	public Audio83675_PlaylistManager() {
		super("Audio83675_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect even while
	 * onHandleIntent is still busy with an earlier intent. The CANCEL intent is still passed to
	 * the queue, where onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.action.CANCEL"
					.equals(action)) {
				cancelled = true;

				if (fileStore != null) {
					fileStore.taskState = TaskState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// Stopping the service leads to onDestroy, which cancels any expander that is
				// still running or pending.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING, the file store is left alone so the save can complete; in
		// any other status, running or pending file-store work is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null && (fileStore.isRunning() || fileStore.isPending())) {
				fileStore.taskState = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Returns the parsed playlist only when the file loads and is no older than maxAge. Otherwise
	 * it returns null and sets a status explaining why: NOT_FOUND, ERROR_LOADING or STALE. A
	 * cancelled load returns null without changing the status.
	 */
	private Playlist loadPlaylist(final String playlistFilename,
			final long maxAge) {
		Playlist playlist = null;

		fileStore = new PlaylistFileStore();
		if (fileStore == null) {
			return playlist;
		}

		try {
			long now = System.currentTimeMillis();
			long modified;

			fileStore.load(this, playlistFilename);

			if (fileStore.isCancelled() || fileStore.isFailed()) {
				if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}

			modified = fileStore.timestamp;
			// A maxAge of zero or less turns off the age check. Example: maxAge 86400000 and a
			// file modified 90000000 ms ago gives 90000000 > 86400000, so the status is STALE and
			// the method returns null. A timestamp in the future makes now - modified negative and
			// is treated as stale too.
			if (maxAge > 0 && ((now - modified) < 0 || (now - modified) > maxAge)) {
				setStatus(PlaylistStatus.STALE);
			} else {
				playlist = fileStore.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * On success, sends PLAYLIST_SAVED with the filename. A null playlist, a null or empty
	 * filename, or an IOException ends with status ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(final Playlist playlist,
			final String playlistFilename) {
		if (playlist == null || playlistFilename == null
				|| "".equals(playlistFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		fileStore = new PlaylistFileStore(playlist);
		if (fileStore == null) {
			return;
		}

		try {
			fileStore.save(this, playlistFilename);
			setStatus(PlaylistStatus.SAVED);

			Intent response = new Intent();
			response.setAction("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.PLAYLIST_SAVED");
			response.addCategory(Intent.CATEGORY_DEFAULT);
			response.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", playlistFilename);
			sendBroadcast(response);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
		}
	}

	/**
	 * commit writes synchronously, so the stored status is already in place when any broadcast
	 * that follows is sent and readStatus is called in response.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;

		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.king.james.bible.free.Audio83675.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Puts the current status name in the broadcast, so callers set the error status first. The
	 * filename and playlist id extras are added only when they are not null.
	 */
	private void broadcastError(final String playlistFilename,
			final String expandedPlaylistId) {
		Intent response = new Intent();
		response.setAction("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.ERROR");
		response.addCategory(Intent.CATEGORY_DEFAULT);
		response.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (playlistFilename != null) {
			response.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", playlistFilename);
		}
		if (expandedPlaylistId != null) {
			response.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylistId);
		}
		sendBroadcast(response);
	}

	/**
	 * Intents are handled one after another on the IntentService's single worker thread, so a
	 * LOAD, EXPAND and SAVE sent in that order run in that order.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.action.LOAD"
					.equals(action)) {
				// LOADING is stored before the filename is checked, so isLoadingOrExpanding
				// already returns true while the request is being checked.
				setStatus(PlaylistStatus.LOADING);
				String playlistFilename = intent
						.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, which is 24 hours.
				long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist playlist = null;

				if (playlistFilename == null || "".equals(playlistFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				} else {
					playlist = loadPlaylist(playlistFilename, maxAge);
					// Cancellation through the flag, the file store or the expander turns the
					// result into CANCELLED_LOADING, even when a playlist was read.
					if (!cancelled && (fileStore == null || !fileStore.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								final Intent response = new Intent();
								response.setAction("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.PLAYLIST_LOADED");
								response.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist is published through the static field before the
								// broadcast is sent, so receivers can read it with
								// getCurrentPlaylist.
								currentPlaylist = playlist;
								response.putExtra(
										"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
										playlistFilename);
								sendBroadcast(response);
							}
						} else {
							// A null result that was not cancelled means the file was stale,
							// missing or failed to load; the status extra tells the receiver
							// which.
							final Intent response = new Intent();
							response.setAction("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							response.addCategory(Intent.CATEGORY_DEFAULT);
							response.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS",
									status.name());
							response.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
									playlistFilename);
							sendBroadcast(response);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					}
				}
			} else if ("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.action.EXPAND"
					.equals(action)) {
				// EXPAND works on currentPlaylist, so a LOAD or a setCurrentPlaylist call has to
				// come first; with no playlist set it ends with ERROR_EXPANDING.
				setStatus(PlaylistStatus.EXPANDING);

				final String audioCacheBaseName;
				final int contentResId;
				final int titleResId;
				final int descriptionResId;
				final int trackTypeResId;
				String saveFilename;
				boolean save = false;
				Resources resources;
				final Playlist simplePlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;

				if (simplePlaylist != null) {
					audioCacheBaseName = simplePlaylist.getId();
					// Each of these extras names a string-array resource, and the four arrays are
					// passed together to addTracks.
					contentResId = intent.getIntExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					titleResId = intent
							.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionResId = intent
							.getIntExtra(
									"com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					trackTypeResId = intent
							.getIntExtra(
									"com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					saveFilename = intent
							.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					// A null filename passes this check, because "".equals(null) is false, so save
					// can be true; savePlaylist then reports ERROR_SAVING.
					if (!"".equals(saveFilename)) {
						save = intent
								.getBooleanExtra(
										"com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false);
					}

					// Checked before building, so a CANCEL that arrived while this intent was
					// queued skips the expansion.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, simplePlaylist.getId());
						return;
					} else if (simplePlaylist != null) {
						resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(simplePlaylist.getId(),
									simplePlaylist.getName());
							if (expander != null) {
								final String[] files = resources
										.getStringArray(contentResId);
								final String[] titles = resources
										.getStringArray(titleResId);
								final String[] descriptions = resources
										.getStringArray(descriptionResId);
								final String[] trackTypes = resources
										.getStringArray(trackTypeResId);
								// Copies the title, repeat mode, playlist mode and current index
								// from the simple playlist, then adds tracks from the four
								// resource arrays before building.
								expandedPlaylist = expander
										.setTitle(simplePlaylist.getTitle())
										.setRepeatMode(simplePlaylist.getRepeatMode())
										.setPlaylistMode(simplePlaylist.getPlaylistMode())
										.setCurrentIndex(simplePlaylist.getCurrentIndex())
										.addTracks(files, titles, descriptions,
												trackTypes)
										.build();
							}
						}
					}

					// Cancellation takes precedence over a built playlist; in that case the
					// playlist is not published and no save happens.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, audioCacheBaseName);
					} else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, audioCacheBaseName);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent expandedPlaylistMessage = new Intent();
							expandedPlaylistMessage
									.setAction("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedPlaylistMessage
									.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							expandedPlaylistMessage
									.putExtra(
											"com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID",
											expandedPlaylist.getId());
							sendBroadcast(expandedPlaylistMessage);
						}

						// savePlaylist sets SAVING and then SAVED or ERROR_SAVING, and sends its
						// own broadcast after PLAYLIST_EXPANDED.
						if (save) {
							savePlaylist(expandedPlaylist, saveFilename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.action.SAVE"
					.equals(action)) {
				// Writes whatever currentPlaylist holds; if it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						currentPlaylist,
						intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"));
			} else if ("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
}
