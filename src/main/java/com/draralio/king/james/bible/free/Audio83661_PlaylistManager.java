/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and reports each outcome
 * through a broadcast. The result is kept in a static field shared with the package, and every
 * status change is also written to private shared preferences. onHandleIntent dispatches on the
 * action: LOAD reads a file through PlaylistFileStore and checks its age, EXPAND builds a fuller
 * playlist from four string-array resources with PlaylistExpander and may then save it, and SAVE
 * writes the static playlist. CANCEL is handled in onStartCommand on the main thread, where it
 * sets a flag and cancels any store or expander so the worker can see it. Static readers let other
 * components query the stored status.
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

public class Audio83661_PlaylistManager extends IntentService {
	
	private static final String	TAG = Audio83661_PlaylistManager.class.getSimpleName();
	
	private static final String	SHARED_PREFS_NAME				= "com.draralio.king.james.bible.free.Audio83661.PlaylistManager";
	private static final String	SAVE_STATUS_KEY					= "STATUS";
	public static final String	ACTION_LOAD						= "com.draralio.king.james.bible.free.Audio83661.PlaylistManager.action.LOAD";
	public static final String	ACTION_EXPAND					= "com.draralio.king.james.bible.free.Audio83661.PlaylistManager.action.EXPAND";
	public static final String	ACTION_SAVE						= "com.draralio.king.james.bible.free.Audio83661.PlaylistManager.action.SAVE";
	public static final String	ACTION_CANCEL					= "com.draralio.king.james.bible.free.Audio83661.PlaylistManager.action.CANCEL";
	public static final String	EXTRA_MAX_AGE					= "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String	EXTRA_PLAYLIST_ID				= "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
	public static final String	EXTRA_STATUS					= "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
	public static final String	EXTRA_FILENAME					= "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
	public static final String	EXTRA_FILES_RES_ID				= "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
	public static final String	EXTRA_TITLES_RES_ID				= "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
	public static final String	EXTRA_DESCRIPTIONS_RES_ID		= "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String	EXTRA_TRACK_TYPES_RES_ID		= "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String	EXTRA_SAVE_AFTER_EXPANDING	= "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String	BROADCAST_PLAYLIST_LOADED		= "com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String	BROADCAST_PLAYLIST_NOT_LOADED	= "com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String	BROADCAST_PLAYLIST_EXPANDED	= "com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String	BROADCAST_PLAYLIST_SAVED		= "com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String	BROADCAST_ERROR					= "com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.ERROR";
	/**
	 * Static, so it outlives each service instance for as long as the process runs. A successful
	 * load or expand replaces it, and both expand and save read from it.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * The worker thread writes these fields and the main thread reads them in onStartCommand and
	 * onDestroy, so they are volatile.
	 */
	private volatile PlaylistFileStore fileStore;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL intent sets this, and nothing in this class clears it, so it also affects any
	 * later intents handled by the same instance.
	 */
	private volatile boolean cancelled;
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	static void setLoadedPlaylist(final Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
    public Audio83661_PlaylistManager() {
        super(TAG);
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onDestroy() {
    	// While a save is under way the file store is not cancelled, so the write can finish; the
    	// expander is cancelled in every status.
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
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
    		final String action = intent.getAction();
    		// onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
    		// effect at once instead of waiting behind queued work. It is still passed to super
    		// and queued, where onHandleIntent ignores it.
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
	@Override
	protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// The default of 86400000 ms is 24 hours.
            	final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
            	if (filename == null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	} else {
            		final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A cancellation takes precedence over the result of the load, so a playlist
					// read just before the cancel is thrown away.
					if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
		            	// The static playlist is replaced before the broadcast, so receivers that
		            	// read it see the new one. The status stays FRESH, as loadPlaylist set it.
		            	if (playlist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    				loadedPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
		    			}
					} else {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status carried here comes from loadPlaylist and tells the receiver
						// why the load failed: STALE, NOT_FOUND or ERROR_LOADING, or LOADING after
						// a cancelled read.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
            } else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = loadedPlaylist;
				
            	if (playlist != null) {
					final String playlistId = playlist.getId();
	            	// A missing extra leaves the id at 0, and getStringArray throws
	            	// Resources.NotFoundException for that id.
	            	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename turns the save off. With a null filename the save
					// flag is kept, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else {
						if (playlist != null) {
							final Resources res = getResources();
							if (res != null) {
								// The expander is stored in the field so that onStartCommand or
								// onDestroy can cancel it while it builds.
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								if (expander != null) {
									final String[] files = res.getStringArray(filesResId);
									final String[] titles = res.getStringArray(titlesResId);
									final String[] descriptions = res.getStringArray(descriptionsResId);
									final String[] trackTypes = res.getStringArray(trackTypesResId);
									// Folder, description, repeat mode and playlist mode are
									// copied from the loaded playlist, then tracks are added from
									// the four parallel arrays.
									expandedPlaylist = expander
											.setFolder(playlist.getFolder())
												.setDescription(playlist.getDescription())
													.setRepeatMode(playlist.getRepeatMode())
														.setPlaylistMode(playlist.getPlaylistMode())
															.addTracks(files, titles, descriptions, trackTypes)
																.build();
								}
							}
						}
					}
					// Cancellation is checked before the result, so a cancelled build reports
					// CANCELLED_EXPANDING even if it returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
                	} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
		            	if (expandedPlaylist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
		    			}
	                	// The save runs after the EXPANDED broadcast, so the status then moves on
	                	// to SAVING and ends at SAVED or ERROR_SAVING.
	                	if (saveAfterExpanding) {
	                		savePlaylist(expandedPlaylist, filename);
	                	}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// There is no loaded playlist to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
            } else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the static field holds; if it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
	}
    /**
     * Returns the playlist only when the read succeeds and the file is fresh enough; every other
     * outcome returns null and leaves the reason in status. A new store is placed in the field
     * first, so a cancel can reach it during the read.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist playlist = null;
		
		fileStore = new PlaylistFileStore();
		
		if (fileStore != null) {
			try {
				// The time is taken before the read, so time spent reading does not count toward
				// the file's age.
				final long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				// A cancelled read leaves the status at LOADING and returns null; a failed read sets
				// ERROR_LOADING and returns null.
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					long age = now - fileStore.timestamp;
					// For example, with a max age of 86400000 and a timestamp 90000000 ms before
					// now, the age is over the limit, so the status becomes STALE and null is
					// returned. A timestamp later than now also counts as stale, and a max age of
					// zero or less turns the check off.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (!fileStore.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException fnex) {
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		}
		
		return playlist;
	}
    /**
     * Checks the input first, then puts a store holding the playlist into the field. The save
     * counts as done only if save returns without throwing IOException.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
    	if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
    	} else {
			setStatus(PlaylistStatus.SAVING);
			final Intent intent = new Intent();
			
			fileStore = new PlaylistFileStore(playlist);
			boolean savedOk = false;
			if (fileStore != null) {
				try {
					fileStore.save(this, filename);
					savedOk = true;
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			
			if (savedOk) {
				setStatus(PlaylistStatus.SAVED);
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
			} else {
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
    }
    /**
     * Keeps the status in memory and also writes it with commit, which is synchronous, so a
     * readStatus call that follows sees the new value.
     */
    private void setStatus(final PlaylistStatus newStatus) {
    	status = newStatus;
    	
        final SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            final SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
	    		editor.putString(SAVE_STATUS_KEY, newStatus.name());
	    		editor.commit();
            }
        }
    }
    /**
     * The status extra is read from the field, so setStatus must be called first, and every caller
     * does this.
     */
    private void broadcastError(final String filename, final String playlistId) {
    	final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
    }
    /**
     * Returns UNKNOWN if no status was ever written; valueOf throws IllegalArgumentException if
     * the stored text is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
        final SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
        	if (sharedPrefs.contains(SAVE_STATUS_KEY)) {
	        	final String statusString = sharedPrefs.getString(SAVE_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
	        	status = PlaylistStatus.valueOf(statusString);
        	}
        }
        
        return status;
    }
    static boolean isExpanding(final ContextWrapper contextWrapper) {
    	return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoading(final ContextWrapper contextWrapper) {
    	final PlaylistStatus status = readStatus(contextWrapper);
    	// EXPANDING counts as loading here, and isSaving counts it as saving too, since an expand
    	// may go on to save.
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSaving(final ContextWrapper contextWrapper) {
    	final PlaylistStatus status = readStatus(contextWrapper);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
