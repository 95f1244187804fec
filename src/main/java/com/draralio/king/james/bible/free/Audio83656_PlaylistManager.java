/*
 * Runs in the background as an IntentService that loads, expands or saves a playlist, handling one
 * queued intent at a time on its worker thread. onHandleIntent dispatches on the action to
 * loadPlaylist, the PlaylistExpander builder or savePlaylist. It records each step through
 * setStatus and reports the outcome with a broadcast. The status is written to private shared
 * preferences as well as to a field, so the static helpers can read it from any context. The
 * result is kept in a static field that callers share, and CANCEL is caught in onStartCommand so
 * it can stop a job already running.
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

public class Audio83656_PlaylistManager extends IntentService {
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and may cancel these
	 * while the worker thread is still using them.
	 */
	private volatile PlaylistFileStore storage;
	private volatile PlaylistExpander expander;
	/**
	 * Set by CANCEL and never reset here, so every later LOAD or EXPAND handled by this instance
	 * is reported as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status;
	/**
	 * Static so it outlives the service instance: broadcastLoaded and broadcastExpanded set it,
	 * and EXPAND and SAVE read it as their input.
	 */
	private static Playlist currentPlaylist;

	public Audio83656_PlaylistManager() {
		super("Audio83656_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when the file loaded and is fresh; otherwise it returns null and
	 * leaves the reason in status. A maxAge of zero or less turns the age check off. Example with
	 * the default 86,400,000 ms: a file stamped 90,000,000 ms ago gives STALE and null. A
	 * timestamp later than now gives a negative age, which is also STALE. A cancelled load sets no
	 * status here.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		storage = new PlaylistFileStore();
		if (storage != null) {
			try {
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.isFailed()) {
					long age = now - storage.timestamp;
					if (maxAge <= 0l || age >= 0l && age <= maxAge) {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (storage.isFailed()) {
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
	 * Defaults to UNKNOWN when nothing has been stored yet; the stored text must match a
	 * PlaylistStatus constant name for valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.draralio.king.james.bible.free.Audio83656.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS",
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING and an error broadcast; only success returns early after PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistFileStore(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent bcast = new Intent();
					bcast.setAction(
							"com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.PLAYLIST_SAVED");
					bcast.addCategory(Intent.CATEGORY_DEFAULT);
					bcast.putExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
							filename);
					sendBroadcast(bcast);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field is set first because the broadcast methods read it, so callers must set the status
	 * before they broadcast. commit writes synchronously, so readStatus sees the new value once
	 * this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.Audio83656.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent bcast = new Intent();
		bcast.setAction("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.ERROR");
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null) {
			bcast.putExtra(
					"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
					filename);
		}
		if (playlistId != null) {
			bcast.putExtra(
					"com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		sendBroadcast(bcast);
	}

	private void broadcastLoaded(Playlist playlist, String filename) {
		Intent bcast = new Intent();
		bcast.setAction("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.PLAYLIST_LOADED");
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, so a receiver calling getCurrentPlaylist gets this playlist; only
		// the filename goes in the intent.
		currentPlaylist = playlist;
		bcast.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				filename);
		sendBroadcast(bcast);
	}

	private void broadcastNotLoaded(String filename) {
		Intent bcast = new Intent();
		bcast.setAction("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS",
				status.name());
		bcast.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				filename);
		sendBroadcast(bcast);
	}

	private void broadcastExpanded(Playlist playlist) {
		Intent bcast = new Intent();
		bcast.setAction("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		bcast.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID",
				playlist.getId());
		sendBroadcast(bcast);
	}

	// helper methods

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * These helpers read the persisted status rather than the field, so they need no service
	 * instance and still report the last committed step after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	// service

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only a running or pending load or expansion is
		// cancelled.
		if ((status != PlaylistStatus.SAVING)
				&& (storage != null && (storage.isRunning() || storage.isPending()))) {
			storage.taskState = TaskState.CANCELLED;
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
			if ("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.action.LOAD"
					.equals(action)) {
				// Without a MAX_AGE_MILLISECS extra, the age limit is 24 h, that is 86,400,000 ms.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				long maxAge = intent
						.getLongExtra(
								"com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
								(long) (24 * 60 * 60 * 1000));
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist came back. A null result goes out as
					// PLAYLIST_NOT_LOADED with whatever status loadPlaylist left.
					if (cancelled
							|| (storage != null && storage.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastLoaded(playlist, filename);
					} else {
						broadcastNotLoaded(filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.action.EXPAND"
					.equals(action)) {
				// Builds a full playlist from the current playlist as a template plus four
				// string-array resources whose ids come from the intent, each defaulting to 0.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist template = currentPlaylist;
				if (template != null) {
					String templateId = template.getId();
					int filesResId = intent
							.getIntExtra(
									"com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
									0);
					int titlesResId = intent
							.getIntExtra(
									"com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
									0);
					int descsResId = intent
							.getIntExtra(
									"com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					int trackTypesResId = intent
							.getIntExtra(
									"com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					String filename = intent
							.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so with the flag set the save is attempted
					// and ends in ERROR_SAVING inside savePlaylist.
					boolean saveAfterExpanding = (!"".equals(filename) && intent
							.getBooleanExtra(
									"com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false));
					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, template.getId());
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(template.getId(),
									template.getName());
							if (expander != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descs = resources.getStringArray(descsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								playlist = expander.setSource(template.getSource())
										.setDescription(template.getDescription())
										.setRepeatMode(template.getRepeatMode())
										.setPlaylistMode(template.getPlaylistMode())
										.addTracks(files, titles, descs, trackTypes)
										.build();
							}
						}
					}
					// The expander may be cancelled from the main thread while build runs, so that
					// is checked before the result is used.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templateId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(playlist);
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, templateId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.action.SAVE"
					.equals(action)) {
				// Saves whatever playlist is current, which stays null until a load, an expansion
				// or setCurrentPlaylist has set it; a null playlist ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent
						.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.action.CANCEL"
					.equals(action)) {
			}
		}
	}

	/**
	 * CANCEL is handled here because onStartCommand runs as soon as the intent arrives, while
	 * onHandleIntent would see it only after the current job. The intent still goes to super and
	 * is queued, and onHandleIntent then does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.action.CANCEL"
					.equals(action)) {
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
		return super.onStartCommand(intent, flags, startId);
	}
}
