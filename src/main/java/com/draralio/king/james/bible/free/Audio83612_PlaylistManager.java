/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and holds the resulting playlist in a static field that other classes reach through
 * getCurrentPlaylist and setCurrentPlaylist. Each request moves through PlaylistStatus values, and
 * setStatus persists each one to private shared preferences so the static helpers (readStatus,
 * isExpanding and the others) can report progress from any context. Outcomes go out as
 * default-category broadcasts carrying the filename or the playlist id. Cancellation comes through
 * onStartCommand, which runs on the main thread while the worker may be busy: it sets the
 * cancelled flag and cancels the current file store and expander.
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

public class Audio83612_PlaylistManager extends IntentService {

	// Settable intent actions.
	public static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83612.PlaylistManager.action.CANCEL";
	public static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83612.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83612.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83612.PlaylistManager.action.SAVE";

	// Settable intent extra parameters.
	public static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Broadcast actions.
	public static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83612.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83612.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83612.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83612.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83612.PlaylistManager.broadcast.ERROR";

	// Broadcast extras.
	public static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";

	// Shared preference keys and settings.
	public static final String PLAYLIST_MANAGER_PREFS = "com.draralio.king.james.bible.free.Audio83612.PlaylistManager";
	public static final String PREF_STATUS = "STATUS";
	/**
	 * Fallback value for getString in readStatus; it is used only when the key exists but holds no
	 * string.
	 */
	static final String STATUS_UNKNOWN = PlaylistStatus.UNKNOWN.name();


	/**
	 * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Replaced on every load and save, and read from the main thread so a running load can be
	 * marked cancelled.
	 */
	private volatile PlaylistFileStore fileStore;
	private volatile PlaylistExpander expander;
	/**
	 * Static and unsynchronized, so it outlives this service instance and is shared with every
	 * caller in the process; the last successful load or expansion wins.
	 */
	private static Playlist currentPlaylist;


	public Audio83612_PlaylistManager() {
		// Name is used for thread.
		super("Audio83612_PlaylistManager");
	}


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	/**
	 * Returns a playlist only when it loads and is fresh enough; otherwise it returns null and
	 * leaves the reason in status. A cancelled load also returns null and sets no status here, so
	 * status stays LOADING for the caller's cancellation check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		fileStore = new PlaylistFileStore();
		if (fileStore != null) try {
			// The time is taken before the load so that a slow read does not make the file look
			// older.
			long requestTime = System.currentTimeMillis();
			fileStore.load(this, filename);
			if (fileStore.isCancelled()) {
				// Loading was cancelled.
			} else if (fileStore.isFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			} else {
				// Example: with the default maxAge of 86400000 and a stored timestamp 3600000 ms
				// before the request, the age is 3600000 and the playlist is FRESH. A timestamp
				// later than the request gives a negative age, which counts as STALE. A maxAge of
				// zero or less skips the check.
				long playlistAge = requestTime - fileStore.timestamp;
				if ((maxAgeMillisecs <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMillisecs))) {
					playlist = fileStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			}
		} catch (FileNotFoundException fnfe) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}


	/**
	 * Returns UNKNOWN when the preference was never written. valueOf throws if the stored string
	 * is not a PlaylistStatus constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains(PREF_STATUS)) {
				String statusString = sharedPrefs.getString(PREF_STATUS, STATUS_UNKNOWN);
				status = PlaylistStatus.valueOf(statusString);
			}
		}
		return status;
	}


	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	/**
	 * A null playlist, a null filename or an empty filename skips the write and ends in
	 * ERROR_SAVING with an error broadcast, just as an IOException does. Success sets SAVED before
	 * broadcasting PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean successfullySaved = false;
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistFileStore(playlist);
			if (fileStore != null) {
				try {
					fileStore.save(this, filename);
					successfullySaved = true;
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		if (!successfullySaved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}


	/**
	 * commit() writes synchronously, so readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPrefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PREF_STATUS, status.name());
				prefsEditor.commit();
			}
		}
	}


	/**
	 * Sends the current status, so callers must call setStatus before this to report the right
	 * reason.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);		// set when loading or saving
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);	// set when expanding
		}
		sendBroadcast(broadcastIntent);
	}


	/**
	 * Reads the persisted status, not the field, so it works without a bound service instance.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean isExp = false;
		if (readStatus(contextWrapper) == PlaylistStatus.EXPANDING) {
			isExp = true;
		}
		return isExp;
	}


	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.LOADING) {
			isLoadingOrExpanding = true;
		} else if (status == PlaylistStatus.EXPANDING) {
			isLoadingOrExpanding = true;
		}
		return isLoadingOrExpanding;
	}


	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		boolean isSavingOrExpanding = false;
		PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.SAVING) {
			isSavingOrExpanding = true;
		} else if (status == PlaylistStatus.EXPANDING) {
			isSavingOrExpanding = true;
		}
		return isSavingOrExpanding;
	}


	// The system calls when service is first created, to do one-time startup procedures.
	@Override
	public void onCreate() {
		super.onCreate();
	}


	// The system calls when service is no longer used and being destroyed.
	@Override
	public void onDestroy() {
		// A save in progress is not interrupted, so the file is not left half written; loads and
		// expansions are cancelled.
		if (status != PlaylistStatus.SAVING) {
			if ((fileStore != null) && (fileStore.isPending() || fileStore.isRunning())) {
				fileStore.taskState = TaskState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}


	// Executed in background thread.
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is one day.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Any cancellation source counts, including the flag set by an earlier CANCEL.
					// The flag is never cleared on this instance, so later requests queued on it
					// also report cancellation.
					if (cancelled || ((fileStore != null) && fileStore.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before the broadcast, so receivers calling
							// getCurrentPlaylist see the new one.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// The status extra tells receivers why nothing loaded, for example STALE
						// or NOT_FOUND.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// A missing or empty filename is treated as a load error.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expand the in-memory playlist.
				String playlistId = null;
				Playlist basePlaylist = null;
				Playlist playlist = null;
				basePlaylist = currentPlaylist;
				if (basePlaylist != null) {
					playlistId = basePlaylist.getId();
					// Each resource id defaults to 0, which is not a valid resource, so callers
					// must supply all four string arrays.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A null filename passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// An earlier CANCEL stops the request here, before any resource arrays are
					// read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					} else if (basePlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// The new playlist keeps the base playlist's title, modes and
								// current index, and takes its tracks from four parallel resource
								// arrays.
								playlist = expander.setTitle(basePlaylist.getTitle())
								.setRepeatMode(basePlaylist.getRepeatMode())
								.setPlaylistMode(basePlaylist.getPlaylistMode())
								.setCurrentIndex(basePlaylist.getCurrentIndex())
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
							}
						}
					}
					// A cancel that arrives during the build takes precedence over any playlist
					// the build returned.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// The status then moves on from EXPANDED to SAVING, and on to SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// The save uses whatever playlist was last loaded or expanded; if there is none,
				// it ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand.
			}
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as soon as the intent arrives, so CANCEL can reach work already
		// running on the worker. The CANCEL intent is still queued by super.onStartCommand, and
		// onHandleIntent ignores it.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					fileStore.taskState = TaskState.CANCELLED;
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
