package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves playlists one intent at a time on a worker thread;
 * only CANCEL is handled at once, in onStartCommand.
 */
public class Audio83670_PlaylistManager extends IntentService {
	
	// The max age of a cached playlist after which it is deemed "stale" (24 hours / 1 day):
	private static final long DEFAULT_PLAYLIST_CACHE_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;
	
	/**
	 * Static so the receiver can pick up the result by reading it after a LOADED or EXPANDED
	 * broadcast; it is shared by every instance and is not synchronized.
	 */
	private static Playlist currentPlaylist = null;
	
	// Gives other components the current Playlist object:
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * reads and writes these fields on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// For loading and saving:
	private volatile PlaylistFileStore playlistStorage;
	
	// For expanding a playlist:
	private volatile PlaylistExpander playlistExpander;
	
	/**
	 * Set only by a CANCEL intent; it is never reset, so every later intent handled by this
	 * instance is treated as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Status stored by setStatus, readable from any component; UNKNOWN when nothing has been
	 * stored yet. valueOf throws if the stored name is not a constant of PlaylistStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.draralio.king.james.bible.free.Audio83670.PlaylistManager", ContextWrapper.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return result;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	public Audio83670_PlaylistManager() {
		super("Audio83670_PlaylistManager");
	}
	
	/**
	 * Returns null when the file is stale, missing, unreadable or the read was cancelled; the
	 * reason is left in the status.
	 */
	private Playlist loadPlaylist(String playlistFileName, long playlistCacheMaxAgeMilliseconds) {
		Playlist result = null;
		
		playlistStorage = new PlaylistFileStore();
		if (playlistStorage != null) {
			try {
				long currentTimeMillis = System.currentTimeMillis();
				
				// Get data about the cached playlist file:
				playlistStorage.load(Audio83670_PlaylistManager.this, playlistFileName);

				if (playlistStorage.isCancelled() || playlistStorage.isFailed()) {
					// Cancelled or error:
					if (playlistStorage.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
					
				} else {
					// We have data about the cached playlist file:
					
					// Is the cached playlist stale?:
					long timeDiffMILLIS = currentTimeMillis - playlistStorage.timestamp;
					// A max age of zero or less turns off the staleness check. A negative
					// difference means the file is dated in the future, which also counts as
					// stale. Example: with the one-day default, 86,400,000 ms, a file 25 hours old
					// is STALE.
					if (playlistCacheMaxAgeMilliseconds > 0 && (timeDiffMILLIS < 0 || timeDiffMILLIS > playlistCacheMaxAgeMilliseconds)) {
						// Yes.
						setStatus(PlaylistStatus.STALE);
					} else {
						// The cached playlist is not stale.
						
						// Try to load it from the cache:
						result = playlistStorage.getPlaylist(Audio83670_PlaylistManager.this);
						// FRESH is set even when getPlaylist returns null, so callers must test
						// the result, not just the status.
						setStatus(PlaylistStatus.FRESH);
					}

				}
				
			} catch (final FileNotFoundException e) {
				// Caught before IOException because it is a subclass; reversing the order would
				// report a missing file as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/**
	 * Broadcasts PLAYLIST_SAVED on success, and otherwise ERROR with status ERROR_SAVING,
	 * including when the playlist or file name is null or empty.
	 */
	private void savePlaylist(Playlist playlist, String playlistFileName) {
		if (playlist != null && playlistFileName != null && !"".equals(playlistFileName)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStorage = new PlaylistFileStore(playlist);
			if (playlistStorage != null) {
				try {
					playlistStorage.save(this, playlistFileName);
					setStatus(PlaylistStatus.SAVED);

					// Broadcast the fact that the playlist has been saved:
					final Intent intent = new Intent();
					intent.setAction("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", playlistFileName);
					sendBroadcast(intent);

					return;

				} catch (final IOException e) {
					e.printStackTrace();
					// Fall through to:
				}
			
			}
		}
		
		// Error:
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFileName, null);
	}
	
	/**
	 * commit() writes synchronously, so readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		// Save the status in a shared preference, so it can be accessed by other components: 
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.Audio83670.PlaylistManager", ContextWrapper.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor =  prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra is taken from the field just set, so call setStatus first; receivers switch
	 * on that name.
	 */
	private void broadcastError(String playlistFileName, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (playlistFileName != null) intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", playlistFileName);
		if (playlistId != null) intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A storage task is not cancelled while SAVING, so a write in progress is left to finish
		// when the service is destroyed.
		if (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
			// Cancel the lower-level read/save:
			playlistStorage.taskState = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			// Cancel the lower-level expansion:
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				// Get the file name to load:
				final String playlistFileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// Get the maximum age of the cached playlist file (defaults to 1 day in milliseconds):
				final long playlistCacheMaxAgeMilliseconds = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", DEFAULT_PLAYLIST_CACHE_MAX_AGE_MILLISECS);
				
				if (playlistFileName == null || "".equals(playlistFileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					// Notify that the file could not be loaded:
					broadcastError(playlistFileName, null);

				} else {
					// Try to load the playlist from the cache (within the max age from now):
					Playlist result = loadPlaylist(playlistFileName, playlistCacheMaxAgeMilliseconds);
					// The cancellation check comes before the result check, so a playlist loaded
					// just before a CANCEL is discarded rather than published.
					if (cancelled || (playlistStorage != null && (playlistStorage.isCancelled())) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						// Notify that the loading was cancelled:
						broadcastError(playlistFileName, null);

					} else {
						if (result != null) {
							// Broadcast that we loaded the playlist file OK:
							if (result != null) {
								final Intent loadedIntent = new Intent();
								loadedIntent.setAction("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is assigned before the broadcast because
								// receivers read it through getCurrentPlaylist when the broadcast
								// arrives.
								currentPlaylist = result;
								loadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", playlistFileName);
								sendBroadcast(loadedIntent);
							}

						} else {
							// We failed to load the playlist file:
							
							// Broadcast that the playlist was not loaded:
							final Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries STALE, NOT_FOUND, ERROR_LOADING or FRESH, as set by
							// loadPlaylist.
							notLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
							notLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", playlistFileName);
							sendBroadcast(notLoadedIntent);
						}
					}
				}

			} else if ("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Snapshot of the shared playlist so that a concurrent setCurrentPlaylist cannot
				// change the source partway through the expansion.
				final Playlist expandingFromPlaylist = currentPlaylist;
				String expandingFromPlaylistId = null;
				
				Playlist result = null;
				
				if (expandingFromPlaylist != null) {
					// Remember the ID of the playlist we are expanding from:
					expandingFromPlaylistId = expandingFromPlaylist.getId();
				
					// Get the resource IDs of the arrays to use to expand the files:
					int filesResourceId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					// A missing extra gives 0, which getStringArray rejects with
					// Resources.NotFoundException; this exception is not caught here.
					int titlesResourceId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					// Get the file name to save the playlist to (optional):
					final String playlistFileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					
					// Should we save the playlist to the cache after expanding it?:
					boolean saveAfterExpanding = !"".equals(playlistFileName) && intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					// Did someone cancel us?:
					if (cancelled) {
						// Yes:
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						// Notify that the expanding was cancelled:
						broadcastError(null, expandingFromPlaylist.getId());
						return;
						
					} else {
						// No, no cancellation yet. Try to expand the last playlist object:
						if (expandingFromPlaylist != null) {
							// Need a resources object:
							final Resources resources = getResources();
							if (resources != null) {
								// The expanded playlist keeps the source's ID and name, title,
								// modes and description; only the tracks come from the resource arrays.
								playlistExpander = new PlaylistExpander(expandingFromPlaylist.getId(), expandingFromPlaylist.getName());
								if (playlistExpander != null) {
									String[] files = resources.getStringArray(filesResourceId);
									String[] titles = resources.getStringArray(titlesResourceId);
									String[] descriptions = resources.getStringArray(descriptionsResourceId);
									String[] trackTypes = resources.getStringArray(trackTypesResourceId);
									result = playlistExpander.setTitle(expandingFromPlaylist.getTitle()).setRepeatMode(expandingFromPlaylist.getRepeatMode()).setPlaylistMode(expandingFromPlaylist.getPlaylistMode()).setDescription(expandingFromPlaylist.getDescription()).addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}

					// Checked after the build as well, because a CANCEL can arrive while the
					// expander is running.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// Cancelled:
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						// Notify that the expanding was cancelled:
						broadcastError(null, expandingFromPlaylistId);

					} else {
						if (result != null) {
							setStatus(PlaylistStatus.EXPANDED);
							
							if (result != null) {
								// Notify that we expanded the playlist OK:
								final Intent expandedIntent = new Intent();
								expandedIntent.setAction("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Published before the broadcast, as with LOAD, so receivers can
								// read it from getCurrentPlaylist.
								currentPlaylist = result;
								expandedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", result.getId());
								sendBroadcast(expandedIntent);
							}
							
							// Saving runs after the EXPANDED broadcast, so the status moves on to
							// SAVING and then SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								// Save the expanded playlist to a file in the cache:
								savePlaylist(result, playlistFileName);
							}
							
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							
							// Notify that the expansion failed:
							broadcastError(null, expandingFromPlaylistId);
						}
					}

				} else {
					// Can't expand without an existing, non-null playlist to expand from:
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					// Notify that the expansion failed:
					broadcastError(null, null);
				}

			} else if ("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist playlist = currentPlaylist;
				
				// Get the file name to save the playlist to:
				final String playlistFileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				
				// Save the current playlist to a file in the cache:
				savePlaylist(playlist, playlistFileName);
				
			} else
				
			if ("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.action.CANCEL".equals(action)) {
				// Do nothing -- the onStartCommand() method will react to this and do the rest of the work for us.
			}
			
		} // intent != null
	
	}
	
	/**
	 * Runs on the main thread, before the intent is queued for the worker thread, so a CANCEL can
	 * stop work that is already running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.action.CANCEL".equals(action)) {
				// We have to react to a CANCEL intent immediately for this onStartCommand() method -- unlike another other actions, which
				// have to wait their turn on onHandleIntent():
				
				cancelled = true;
				
				// Cancel the lower-level read/save:
				if (playlistStorage != null) {
					// The storage task is marked as cancelled by setting its state field directly.
					playlistStorage.taskState = TaskState.CANCELLED;
				}
				
				// Cancel the lower-level expansion:
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				
				// Stops the service, and onDestroy cancels any storage or expander work that is
				// still active.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
}
