/*
 * Loads, expands and saves playlists on the IntentService worker thread, keeping one static
 * current playlist shared across service instances. Every status change goes to private
 * SharedPreferences, so the static helpers can report progress to any ContextWrapper.
 * onHandleIntent dispatches by action. LOAD reads a file through PlaylistFileStore and checks its
 * age. EXPAND builds a fuller playlist with PlaylistExpander from the current one plus resource
 * string arrays, and may then save it. SAVE writes the current playlist. Results go out as
 * CATEGORY_DEFAULT broadcasts carrying a filename, a playlist id or a status name, while CANCEL is
 * handled early in onStartCommand.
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

public class Audio83628_PlaylistManager extends IntentService {

	/**
	 * Private preferences file where setStatus stores the status as an enum name under
	 * PREF_STATUS, so readStatus and the is* checks need no reference to the service.
	 */
	private static final String PREFS_NAME = "com.draralio.king.james.bible.free.Audio83628.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
    /**
     * Default freshness limit for LOAD when EXTRA_MAX_AGE_MILLISECS is absent: 24 × 60 × 60 × 1000
     * = 86,400,000 ms.
     */
    public static final long CACHE_MAX_AGE_MILLISECS = 86400000; // 24 hours
    public static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83628.PlaylistManager.action.LOAD";
    public static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83628.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83628.PlaylistManager.action.EXPAND";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83628.PlaylistManager.action.SAVE";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Static so the playlist outlives the service instance. LOAD and EXPAND replace it on success,
     * EXPAND and SAVE read it, and receivers fetch it through getCurrentPlaylist after a
     * broadcast.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread, and both sides touch these fields.
     */
    private volatile PlaylistFileStore playlistFile;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL intent and never cleared here. Any later LOAD or EXPAND in this
     * instance that gets past its input checks reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last value given to setStatus. onDestroy checks it, and it fills
     * EXTRA_STATUS in error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio83628_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio83628_PlaylistManager");
	}

	/**
	 * Gets the current in-memory playlist.
	 * 
	 * @return The current playlist, or null if none has been loaded.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Loads a playlist from a File.
	 * 
	 * @return The created Playlist, or null if a problem occurred.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Returns null unless the file loads without being cancelled or failing and passes the age
		// check. Each outcome except a plain cancellation records a status for onHandleIntent to
		// report.
		Playlist playlist = null;
		
        playlistFile = new PlaylistFileStore();
        
        if (null != playlistFile) {
        
			try {
		    	// The clock is read before the load, so age is measured from when the request
		    	// started.
		    	long currentTimeMillis = System.currentTimeMillis();
		    	playlistFile.load(this, filename);
		    	// A cancelled load that did not fail leaves the status unchanged; onHandleIntent
		    	// then detects the cancellation itself.
		    	if (playlistFile.isCancelled() || playlistFile.isFailed()) {
		    		if (playlistFile.isFailed()) {
		    			setStatus(PlaylistStatus.ERROR_LOADING);
		    		}
		    	} else {
		    		// Is the playlistFile still fresh?
		    		long ageMillis = currentTimeMillis - playlistFile.timestamp;
		    		// A limit of zero or less disables the check. Otherwise a future timestamp
		    		// (negative age) or one older than the limit is stale. Example: with a limit
		    		// of 86,400,000, a file written 90,000,000 ms ago gives STALE and null, while
		    		// one written 1,000 ms ago gives FRESH.
		    		if (maxAgeMillisecs > 0
		    				&& (ageMillis < 0
		    						|| ageMillis > maxAgeMillisecs)) {
		    			// Too stale, return null
		    			setStatus(PlaylistStatus.STALE);
		    		} else {
				    	playlist = playlistFile.getPlaylist(this);
				    	setStatus(PlaylistStatus.FRESH);
		    		}
		    	}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to map to NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}	    	
        }
    	
    	return playlist;
	}

	/**
	 * Read the current PlaylistStatus.
	 *
	 * @param context The Context whose playlist status is to be read.
	 * @return The current PlaylistStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Stays UNKNOWN when the preference has never been written.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != settings) {
	        if (settings.contains(PREF_STATUS)) {
	            String statusString = settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
	            // valueOf needs an exact PlaylistStatus constant name, which setStatus writes via
	            // name(); any other stored string would throw IllegalArgumentException.
	            status = PlaylistStatus.valueOf(statusString);
	        }
        }
    	return status;
	}

	/**
	 * Replaces the shared playlist that later EXPAND and SAVE requests work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename. If either is missing, or the store
	 * throws IOException, control falls through to ERROR_SAVING and an error broadcast carrying
	 * the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Save the playlist to disk
		if (null != playlist
				&& null != filename
				&& !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);
			
			playlistFile = new PlaylistFileStore(playlist);
			
	        if (null != playlistFile) {
	        
				try {
					
					playlistFile.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
	
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
					
					// This return is what keeps a successful save away from the error path below.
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
	 * The field is set before the write so broadcasts built right after carry the new value;
	 * commit writes synchronously on the calling thread.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != settings) {
	        SharedPreferences.Editor preferences = settings.edit();
	        if (null != preferences) {
		        preferences.putString(PREF_STATUS, status.name());
		        preferences.commit();
	        }
        }
	}

	/**
	 * Sends the current status field, so callers set the failing status first. A null filename or
	 * playlist id is simply left out of the extras.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (null != filename) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (null != playlistId) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * Uses the persisted status, so it reflects the last value written even after the service has
	 * stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean expanding = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			expanding = true;
		}		
		return expanding;
	}

	static boolean isLoading(ContextWrapper context) {
		boolean loading = false;
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading too.
		if (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING) {
			loading = true;
		}		
		return loading;
	}
	
	static boolean isSaving(ContextWrapper context) {
		boolean saving = false;
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as saving too, since an EXPAND request may end with a save.
		if (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING) {
			saving = true;
		}		
		return saving;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is left to finish; otherwise a pending or running file task is marked
		// cancelled. The expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) {
        	if (null != playlistFile
        			&& (playlistFile.isPending() || playlistFile.isRunning())) {
        		playlistFile.taskState = TaskState.CANCELLED;
        	}
        }
         
        if (null != playlistExpander
        	&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
        	playlistExpander.cancel();
        }
	    super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				// LOADING is persisted before any input check, so observers see the request as in
				// progress.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, CACHE_MAX_AGE_MILLISECS);
				
				if (null != filename
						&& !"".equals(filename)) {

					// Load the playlist
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// Cancellation beats any result. The service flag, the file store and an
					// expander left from an earlier EXPAND in this instance are all checked, and
					// any one of them gives CANCELLED_LOADING plus an error broadcast naming the
					// file.
					if (cancelled
								|| (null != playlistFile
										&& playlistFile.isCancelled()
									|| (null != playlistExpander
											&& playlistExpander.isCancelled()))) {
						
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
						
					} else {
						
				        if (null != playlist) {
								// Keep a reference to the current Playlist 
				    			if (null != playlist) {
	
				    				// Everything went ok
	
				    				Intent intent2 = new Intent();
				    				intent2.setAction(BROADCAST_PLAYLIST_LOADED);
				    				intent2.addCategory(Intent.CATEGORY_DEFAULT);
				    				// The static playlist is replaced before the broadcast, so
				    				// receivers calling getCurrentPlaylist get the new one.
				    				currentPlaylist = playlist;
				    				intent2.putExtra(EXTRA_FILENAME, filename);
				    				sendBroadcast(intent2);
				    			}
				        } else {
				
				            // Otherwise, we had some problem loading the playlist
	
				        	Intent intent2 = new Intent();
				        	intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				        	intent2.addCategory(Intent.CATEGORY_DEFAULT);
				        	// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
				        	// receivers can tell why nothing loaded.
				        	intent2.putExtra(EXTRA_STATUS, status.name());
				        	intent2.putExtra(EXTRA_FILENAME, filename);
				            sendBroadcast(intent2);
				        }			
					}
					
				} else {
					// A missing or empty filename gives ERROR_LOADING without touching the file
					// store.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist2 = null;
				
				// A local copy, so the whole expansion works on one playlist even if the static
				// field is replaced meanwhile.
				Playlist currentPlaylist2 = currentPlaylist;
				
		    	if (null != currentPlaylist2) {
		    		
		    		String playlistId = currentPlaylist2.getId();
		    		
					Resources resources = null;
					// Each resource id defaults to 0 when its extra is absent.
					int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		            String filename = intent.getStringExtra(EXTRA_FILENAME);
		    		boolean savePlaylist = false;
		    		// A null filename passes this test, so the save flag can still be set;
		    		// savePlaylist then rejects the null and reports ERROR_SAVING. An empty
		    		// filename always disables saving.
		    		if (!"".equals(filename)) {
		    			savePlaylist  = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    		}
		
					// A cancel seen before building ends the request with CANCELLED_EXPANDING and
					// the playlist id.
					if (cancelled) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, currentPlaylist2.getId());
						return;
						
					} else if (null != currentPlaylist2) {
		
						resources = getResources();
						if (resources != null) {
							// The expander starts from the current playlist's id and name. It
							// copies the title, repeat mode, playlist mode and current index, then
							// adds tracks from the four string arrays before build.
							playlistExpander = new PlaylistExpander(currentPlaylist2.getId(), currentPlaylist2.getName());
							if (null != playlistExpander) {
								
								String filenames[] = resources.getStringArray(filesRes);
								String trackNames[] = resources.getStringArray(titlesRes);
								String trackDescriptions[] = resources.getStringArray(descriptionsRes);
								String trackTypesStringified[] = resources.getStringArray(trackTypesRes);
								
								playlist2 = playlistExpander
										.setTitle(currentPlaylist2.getTitle())
										.setRepeatMode(currentPlaylist2.getRepeatMode())
										.setPlaylistMode(currentPlaylist2.getPlaylistMode())
										.setCurrentIndex(currentPlaylist2.getCurrentIndex())
										.addTracks(filenames, trackNames, trackDescriptions, trackTypesStringified)
										.build();
							}			
						}
						
					}
		
					// A cancel during the build takes precedence over a built playlist.
					if (null != playlistExpander
							&& playlistExpander.isCancelled()) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
						
					} else if (null != playlist2) {
		            	
		            	setStatus(PlaylistStatus.EXPANDED);
		            	
		    			if (null != playlist2) {
		
		    				// Everything went ok
	
		        			Intent intent2 = new Intent();
		        			intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
		        			intent2.addCategory(Intent.CATEGORY_DEFAULT);
		        			// The static playlist is replaced before the broadcast so receivers
		        			// read the expanded one.
		        			currentPlaylist = playlist2;
		        			intent2.putExtra(EXTRA_PLAYLIST_ID, playlist2.getId());
		        			sendBroadcast(intent2);
		    			}
		    			
		            	// Saving runs after the EXPANDED broadcast, so the status then moves on to
		            	// SAVING and then SAVED or ERROR_SAVING.
		            	if (savePlaylist) {
		            		savePlaylist(playlist2, filename);
		            	}
		            	
					} else {
						
						// A null build result gives ERROR_EXPANDING with the playlist id.
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, playlistId);
						
					}
					
		    	} else {
		    		
		    		// With no current playlist there is nothing to expand, and the error broadcast
		    		// carries only the status.
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		
					broadcastError(null, null);
		    		
		    	}
		    	
			} else if (ACTION_SAVE.equals(action)) {
				
				// savePlaylist sets SAVING again when its inputs are valid, or ERROR_SAVING when
				// the current playlist or the filename is missing.
				setStatus(PlaylistStatus.SAVING);
				
				// Save the playlist to disk
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
	        			
				savePlaylist(playlist, filename);
				
			} else if (ACTION_CANCEL.equals(action)) {
	        	
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Runs on the main thread as each start request arrives, before the intent is queued, so a
	    // CANCEL can reach a load or expansion already running on the worker thread.
	    if (null != intent
			&& ACTION_CANCEL.equals(intent.getAction())) {
			
	    	cancelled = true;

	        if (null != playlistFile) {
	        	playlistFile.taskState = TaskState.CANCELLED;
	        }
	        
	        if (null != playlistExpander) {
	        	playlistExpander.cancel();
	        }

	        stopSelf();	
	        
		}
		
		// CANCEL intents are still passed on and queued like any other.
		return super.onStartCommand(intent, flags, startId);
	}
}
