/*
 * Runs playlist work one intent at a time on the IntentService worker thread: LOAD reads a
 * playlist file and accepts it only if it is young enough, EXPAND builds a fuller playlist from
 * the current one plus four string-array resources, and SAVE writes the current playlist to a
 * file. Results pass between requests through the static current playlist, so EXPAND and SAVE act
 * on whatever the last LOAD or EXPAND stored there. Every step records its status in a private
 * preferences file, which other components read through the static status helpers. Outcomes are
 * announced by broadcasts, and failures carry the status name. A CANCEL intent is intercepted on
 * the main thread in onStartCommand, which marks the running store or expander cancelled.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A service that loads, expands and saves playlists.
 */
public class Audio83676_PlaylistManager extends IntentService {

	/**
	 * The current playlist, shared through the static accessors.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Replaced by each load and save. It is volatile because onStartCommand and onDestroy run on
	 * the main thread and read it while onHandleIntent uses it on the worker thread.
	 */
	private volatile PlaylistFileStore fileStore;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent. LOAD checks it after loading and EXPAND checks it before
	 * building.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Mirrors the last value passed to updateStatus. broadcastError sends it, and onDestroy uses
	 * it to leave a running save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio83676_PlaylistManager() {
		super("Audio83676_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns the stored playlist only when the load succeeds and the file is fresh, and otherwise
	 * returns null with STALE, ERROR_LOADING or NOT_FOUND recorded. A cancelled load leaves the
	 * status the caller set. Example: with maxAge 86400000 and a timestamp saved 90000000 ms
	 * before now, age exceeds maxAge, so the result is STALE and null.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		fileStore = new PlaylistFileStore();
		if (fileStore != null) {
			try {
				// Taken before the load starts, so the time spent reading the file does not count
				// toward the age.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					// a non-positive max age accepts a playlist of any age
					long age = now - fileStore.timestamp;
					if ( (maxAge > 0) && ( (age < 0) || (age > maxAge) ) ) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						playlist = fileStore.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				} else if (fileStore.isFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Sends PLAYLIST_SAVED on success. A null playlist, a null or empty filename, or an
	 * IOException all fall through to ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ( (playlist != null) && (filename != null) && (!"".equals(filename)) ) {
			updateStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistFileStore(playlist);
			if (fileStore != null) {
				try {
					fileStore.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					Intent intentPlaylistSaved = new Intent();
					intentPlaylistSaved.setAction("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intentPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
					intentPlaylistSaved.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intentPlaylistSaved);
					// Returning here skips the shared error tail below.
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		// error saving playlist
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Static so that any component holding a context can read the status without binding to the
	 * service, using the same preferences file and key that updateStatus writes. The stored string
	 * must be the name of a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.draralio.king.james.bible.free.Audio83676.PlaylistManager", ContextWrapper.MODE_PRIVATE);
		if ( (sharedPreferences != null) &&
			 (sharedPreferences.contains("STATUS")) ) {
			savedStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return savedStatus;
	}
	
	/**
	 * commit() writes synchronously, so a readStatus that runs right after this call already sees
	 * the new value.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPreferences = getSharedPreferences("com.draralio.king.james.bible.free.Audio83676.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra is the current field value, so each caller records the failure status with
	 * updateStatus before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intentError = new Intent();
		intentError.setAction("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.ERROR");
		intentError.addCategory(Intent.CATEGORY_DEFAULT);
		intentError.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intentError.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intentError.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intentError);
	}

	/**
	 * Determines whether the playlist manager is expanding the playlist.
	 * @param contextWrapper The enclosing object.
	 * @return true if the service is expanding the playlist, false otherwise.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the persisted status, so the result reflects the last step of any instance, not only a
	 * live one.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// cancel a running load and expansion; a running save is left alone
		if ( (status != PlaylistStatus.SAVING) && (fileStore != null) && (fileStore.isPending() || fileStore.isRunning()) ) {
			fileStore.taskState = TaskState.CANCELLED;
		}
		if ( (expander != null) && (expander.isPending() || expander.isRunning()) ) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread. An unknown action and a null intent both do nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// one day by default
				long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if ( (filename == null) || ("".equals(filename)) ) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// Cancellation is checked first, so a playlist loaded just before a cancel is
					// discarded rather than published.
					if ( (cancelRequested) || 
						 ( (fileStore != null) && (fileStore.isCancelled()) )  || 
						 ( (expander != null) && (expander.isCancelled()) ) ) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) {
						// Stored statically so that a later EXPAND or SAVE, and the static
						// accessor, can use it.
						currentPlaylist = loadedPlaylist;
						if (currentPlaylist != null) {
							Intent intentPlaylistLoaded = new Intent();
							intentPlaylistLoaded.setAction("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							intentPlaylistLoaded.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intentPlaylistLoaded);
						}				
					} else {
						// STATUS carries whatever loadPlaylist recorded, such as STALE or
						// NOT_FOUND.
						Intent intentPlaylistNotLoaded = new Intent();
						intentPlaylistNotLoaded.setAction("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						intentPlaylistNotLoaded.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
						intentPlaylistNotLoaded.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(intentPlaylistNotLoaded);
					}
				}	
			} else if ("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				String playlistId;
				Playlist expandedPlaylist = null;
				// A local snapshot keeps this request on one playlist even if the static field
				// changes during the build.
				Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null) {
					playlistId = sourcePlaylist.getId();
					// Each resource id defaults to 0 when the extra is absent.
					int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					// An empty filename forces false. A null filename still reads the extra, and
					// savePlaylist then rejects the null name with ERROR_SAVING.
					boolean saveAfterExpanding = ( ("".equals(filename)) ? false : intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					if (cancelRequested) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					} else if (sourcePlaylist != null) {					
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
							if (expander != null) {
								// expand the current playlist from the resource arrays
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The builder copies the title, repeat mode, playlist mode and
								// current index from the source, then appends the tracks from the
								// four parallel arrays.
								expandedPlaylist = expander.setTitle(sourcePlaylist.getTitle()).setRepeatMode(sourcePlaylist.getRepeatMode()).
										setPlaylistMode(sourcePlaylist.getPlaylistMode()).setCurrentIndex(sourcePlaylist.getCurrentIndex()).addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// An expander cancelled during build() takes precedence over a non-null
					// result.
					if ( (expander != null) && (expander.isCancelled()) ) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							currentPlaylist = expandedPlaylist;
							Intent intentPlaylistExpanded = new Intent();
							intentPlaylistExpanded.setAction("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							intentPlaylistExpanded.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", currentPlaylist.getId());
							sendBroadcast(intentPlaylistExpanded);
						}
						// The save runs after PLAYLIST_EXPANDED is sent, so listeners see the
						// expansion before PLAYLIST_SAVED or a save error.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						} // end if saveAfterExpanding
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Reached when nothing has been loaded or set yet. The error broadcast then
					// carries neither a filename nor a playlist id.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist records SAVING again itself, but only when its inputs are valid.
				updateStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a CANCEL reaches a request that
		// is already running on the worker thread. The CANCEL intent is still passed to super and
		// later reaches onHandleIntent, where it does nothing.
		if ( (intent != null) && ("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.action.CANCEL".equals(intent.getAction())) ) {
			cancelRequested = true;
			if (fileStore != null) {
				fileStore.taskState = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
