/*
 * An IntentService that loads a playlist from a file, expands the shared current playlist with
 * tracks from string-array resources, and saves it, driven by LOAD, EXPAND and SAVE intent
 * actions. onHandleIntent dispatches on the action: loading and saving go through a
 * PlaylistFileStore, and expansion builds a new playlist through a PlaylistExpander. Results are
 * handed over through the static currentPlaylist and announced by broadcasts that carry filename,
 * playlist ID or status extras. Each step records a PlaylistStatus through setStatus, which also
 * persists it to shared preferences so the static readStatus helpers can report progress to any
 * context. CANCEL is acted on early in onStartCommand, which flags the service and cancels
 * whichever store or expander is live.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83616_PlaylistManager extends IntentService {

	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent replaces them on the IntentService worker thread.
	 */
	private volatile PlaylistFileStore storage;
	private volatile PlaylistExpander expander;
	/**
	 * In-memory mirror of the last status; broadcastError and the PLAYLIST_NOT_LOADED broadcast
	 * copy its name into their STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// Set when a CANCEL action arrives in onStartCommand.
	private volatile boolean cancelled;
	/**
	 * LOAD and EXPAND publish their result here before broadcasting, while EXPAND and SAVE take
	 * their input from here, so receivers fetch the playlist through getCurrentPlaylist rather
	 * than from the intent.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Audio83616_PlaylistManager() {
		super("Audio83616_PlaylistManager");
	}

	/**
	 * Returns the stored playlist only when it loads and is fresh enough; otherwise it returns
	 * null with the reason left in status. A maxMillisecsOld of zero or less accepts a file of any
	 * age.
	 */
	private Playlist loadPlaylist(String filename, long maxMillisecsOld) {
		Playlist playlist = null;
		this.storage = new PlaylistFileStore();
		if (this.storage != null) {
			try {
				// The time is taken before the load, so time spent reading the file does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				this.storage.load(this, filename);
				boolean proceed = !this.storage.isCancelled() && !this.storage.isFailed();
				if (proceed) {
					long fileAgeInMillisecs = now - this.storage.timestamp;
					// A negative age, where the stored timestamp lies in the future, counts as
					// old. With the one-day default of 86400000 ms, a file saved two days ago has
					// an age of about 172800000 ms, so it is STALE and null is returned.
					boolean isOld = fileAgeInMillisecs < 0 || fileAgeInMillisecs > maxMillisecsOld;
					if (maxMillisecsOld <= 0 || !isOld) {
						playlist = this.storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (this.storage.isFailed()) {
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
	 * Success ends in SAVED plus a PLAYLIST_SAVED broadcast. A null playlist, a null or empty
	 * filename, or an IOException all end in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		this.storage = new PlaylistFileStore(playlist);
		if (this.storage != null) {
			try {
				this.storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				// Returning here skips the shared error tail below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				// Handle the error below.
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The STATUS extra reads the field at send time, so every caller sets the error status before
	 * calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * commit writes synchronously, so a readStatus call right after this sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPreferences = getSharedPreferences("com.draralio.king.james.bible.free.Audio83616.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Yields UNKNOWN when no status was ever stored. PlaylistStatus.valueOf throws
	 * IllegalArgumentException if the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.draralio.king.james.bible.free.Audio83616.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as each intent arrives, before it is queued for
		// the worker, so CANCEL can reach a load or expansion already running. Only this method
		// sets cancelled, and only to true, so it stays set for this service instance.
		if (intent != null && "com.draralio.king.james.bible.free.Audio83616.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (this.storage != null) {
				this.storage.taskState = TaskState.CANCELLED;
			}
			if (this.expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent still goes to super, which queues it; onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId); 
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Playlist expandedPlaylist = null;
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// The default maximum age is one day, 24 × 60 × 60 × 1000 ms.
				long maxMillisecsOld = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && ! "".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxMillisecsOld);
					// Each flag is true when its task is absent or not cancelled, so the test
					// below picks the cancel branch when the service flag is set or either task
					// was cancelled, and that branch wins over any loaded result.
					boolean storageInactive = this.storage == null || !this.storage.isCancelled();
					boolean expanderInactive = this.expander == null || !this.expander.isCancelled();
					if (cancelled || !storageInactive || !expanderInactive) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// Announce playlist ready.
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is published before the broadcast goes out, so a
							// receiver calling getCurrentPlaylist finds it.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Need to expand playlist.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The STATUS extra tells the receiver why nothing was loaded, for example
						// STALE for an outdated file or NOT_FOUND for a missing one.
						broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist currentPlaylist = getCurrentPlaylist();
				String playlistId = null;
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.getId();
					// These four IDs must each name a string array resource, because
					// getStringArray is called on all of them below.
					int expandFilesResId = intent.getIntExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					int expandTitlesResId = intent.getIntExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					int expandDescriptionsResId = intent.getIntExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int expandTrackTypesResId = intent.getIntExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					// A null filename passes this empty-string check, and savePlaylist then
					// reports ERROR_SAVING for it.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					// A cancel that arrived before the build starts skips building and returns
					// here.
					if (cancelled) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if (currentPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							this.expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
							if (this.expander != null) {
								String[] files = resources.getStringArray(expandFilesResId);
								String[] titles = resources.getStringArray(expandTitlesResId);
								String[] descriptions = resources.getStringArray(expandDescriptionsResId);
								String[] trackTypes = resources.getStringArray(expandTrackTypesResId);
								// The new playlist keeps the current one's ID, title, source,
								// repeat mode, playlist mode and current index, and appends one
								// track per entry of the four arrays.
								expandedPlaylist = this.expander
										.setSource(currentPlaylist.getSource())
										.setRepeatMode(currentPlaylist.getRepeatMode())
										.setPlaylistMode(currentPlaylist.getPlaylistMode())
										.setCurrentIndex(currentPlaylist.getCurrentIndex())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// A cancel during the build overrides its result: a playlist that was built is
					// discarded in favour of CANCELLED_EXPANDING.
					boolean expanderInactive = this.expander == null || !this.expander.isCancelled();
					if (!expanderInactive) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Announce playlist expanded.
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Publishing before the broadcast lets receivers read the expanded
							// playlist through getCurrentPlaylist.
							setCurrentPlaylist(expandedPlaylist);
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
	
						// The save runs only after the expansion has been announced, so its
						// SAVING, SAVED or ERROR_SAVING status replaces EXPANDED.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
	
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error broadcast
					// carries a null playlist ID.
					expandedPlaylist = null;
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if ("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING at once when there is no current
				// playlist.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.action.CANCEL".equals(action)) {
				// Do nothing, handled onStartCommand.
			}
		}
	}

	@Override
	public void onDestroy() {
		// A store is left running while status is SAVING, so destroying the service does not cut
		// off a save. A running or pending load is marked cancelled.
		if (status != PlaylistStatus.SAVING && this.storage != null && (this.storage.isRunning() || this.storage.isPending())) {
			this.storage.taskState = TaskState.CANCELLED;
		}
		if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}	
}
