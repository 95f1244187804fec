/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome by broadcast. LOAD reads a stored playlist and
 * accepts it only when it is young enough. EXPAND builds a full playlist from the current one plus
 * four string-array resources and can then save it. SAVE writes the current playlist to a file.
 * Results pass through the static currentPlaylist, and each status is committed to private
 * preferences so other code can poll it through readStatus.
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

public class Audio83655_PlaylistManager extends IntentService {

	/**
	 * Process-wide hand-off slot: LOAD and EXPAND store their result here before broadcasting, and
	 * EXPAND and SAVE take their input from it, so callers must set it before sending those
	 * intents.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
	 * the main thread; setStatus mirrors every change into preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL in onStartCommand and never reset, so it stays true for the rest of
	 * this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by each load or save; onStartCommand and onDestroy reach into it from the main
	 * thread to mark it cancelled.
	 */
	private volatile PlaylistFileStore storage;
	private volatile PlaylistExpander expander;
	
	/**
	 * Returns the last status committed by setStatus, or UNKNOWN when the key is absent; a stored
	 * name that matches no constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN; 
		SharedPreferences prefs = context.getSharedPreferences("com.draralio.king.james.bible.free." + "Audio83655." + "PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				retVal = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return retVal;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as both loading and saving, so during an expansion this and isSaving both
	 * return true.
	 */
	static boolean isLoading(ContextWrapper context) { 
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) { 
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
		
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
		
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Audio83655_PlaylistManager() {
		super("Audio83655_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Storage is not cancelled while SAVING, so a save already under way can finish; the
		// expander is cancelled in any status.
		if (this.status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending())) {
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
			if ("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.action.LOAD".equals(action)) { 
				// we are in a separate thread created by the OS
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, that is 24 hours; zero or less turns the
				// age check in loadPlaylist off.
				final long maxAgeMilliseconds = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// An empty or missing filename is rejected before any storage is created;
				// broadcastError drops a null filename extra.
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Cancellation is checked only after the load returns, so a cancelled load
					// reports CANCELLED_LOADING even if a playlist was read.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING); // loading
						broadcastError(filename, null);
					} else if (playlist == null) {
						Intent playlistNotLoadedIntent = new Intent();
						playlistNotLoadedIntent.setAction("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						playlistNotLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
						playlistNotLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(playlistNotLoadedIntent);
					} else {
						if (playlist != null) {
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is published before the broadcast goes out, so a
							// receiver calling getCurrentPlaylist already sees it.
							Audio83655_PlaylistManager.setCurrentPlaylist(playlist);
							playlistLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(playlistLoadedIntent);
						}
					}
				}
			} else if ("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.action.EXPAND".equals(action)) { 
				// we are in a separate thread created by the OS
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist seedPlaylist = getCurrentPlaylist();

				Playlist playlist = null;
				if (seedPlaylist != null) {
					String playlistId = seedPlaylist.getId();
					// Each resource id must name a string array; getStringArray throws
					// Resources.NotFoundException for an id, such as the default 0, that names
					// none.
					final int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
	
					// A missing filename passes this check, and savePlaylist then turns it down
					// and reports ERROR_SAVING.
					boolean saveAfterExpanding =
						!"".equals(filename) && intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
						
					// Unlike LOAD, EXPAND tests the cancel flag before any work, so a cancel that
					// arrived earlier skips the build.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING); // expanding
						broadcastError(null, seedPlaylist.getId());
						return;
					} else if (seedPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(seedPlaylist.getId(), seedPlaylist.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// The new playlist keeps the seed's id, name, description, modes
								// and current index, and takes its tracks from the four parallel
								// resource arrays.
								playlist = expander.setDescription(seedPlaylist.getDescription())
												   .setRepeatMode(seedPlaylist.getRepeatMode())
												   .setPlaylistMode(seedPlaylist.getPlaylistMode())
												   .setCurrentIndex(seedPlaylist.getCurrentIndex())
												   .addTracks(files, titles, descriptions, trackTypes)
												   .build();
							}
						}
					}
					// Cancellation wins over a built playlist: a cancelled expander reports
					// CANCELLED_EXPANDING and nothing is published.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist == null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						} else {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								Intent playlistExpandedIntent = new Intent();
								playlistExpandedIntent.setAction("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								Audio83655_PlaylistManager.setCurrentPlaylist(playlist);
								playlistExpandedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
								sendBroadcast(playlistExpandedIntent);
							}
							// Saving runs after the EXPANDED broadcast, so status then moves on to
							// SAVING and then SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = Audio83655_PlaylistManager.getCurrentPlaylist();
				final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// Writes whatever the shared slot holds; a null playlist or empty filename ends as
				// ERROR_SAVING.
				savePlaylist(playlist, filename);
			} else if ("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		
		storage = new PlaylistFileStore();
		if (storage != null) {
			try {
				// a stored playlist older than maxAgeMilliseconds is treated as stale
				final long now = System.currentTimeMillis();
				// The clock was read before this call, so time spent reading the file does not
				// count toward the age.
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.isFailed()) {
					long ageMilliseconds = now - storage.timestamp;
					// Example: maxAge 86400000 and a timestamp one hour back give age 3600000, so
					// the playlist is FRESH; a two-day-old file gives 172800000 and is STALE with
					// null returned. A timestamp later than now gives a negative age and is also
					// STALE.
					if (maxAgeMilliseconds <= 0 || (ageMilliseconds >= 0 && ageMilliseconds <= maxAgeMilliseconds)) {
						// FRESH is set even if getPlaylist returns null, which then reaches the
						// caller as PLAYLIST_NOT_LOADED.
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught ahead of its superclass IOException, so a
				// missing file is reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// Invalid input skips straight to the shared failure tail at the end of the method.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			storage = new PlaylistFileStore(playlist);
			if (storage == null) {
				return;
			} else {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent playlistSavedIntent = new Intent();
					playlistSavedIntent.setAction("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSavedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(playlistSavedIntent);
					// Returning here keeps success away from the ERROR_SAVING tail, which an
					// IOException from save falls through to.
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
	 * Field and preference must agree, since broadcastError reads the field and readStatus reads
	 * the preference under this same file name; commit writes synchronously, so a poll made after
	 * this returns sees the new value.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free." + "Audio83655." + "PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS",  status.name());
				editor.commit();
			}
		}
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread, so it can reach a load or expansion already running on the
			// worker thread; the CANCEL intent still goes to super, is queued, and is then ignored
			// by onHandleIntent.
			if ("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.taskState = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Asks the system to stop the service, which leads to onDestroy and its own
				// cancellation checks.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Sends the current status field, so callers set the status first; filename and playlist id
	 * are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
	}

}
