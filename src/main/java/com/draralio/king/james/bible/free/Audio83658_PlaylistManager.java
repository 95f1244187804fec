package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Each
 * outcome is reported by broadcast, and the status is written to shared preferences so other
 * components can query it through readStatus without holding an instance.
 */
public class Audio83658_PlaylistManager extends IntentService {

	// Constant to identify SharedPreferences 
	private static final String SHARED_PREFENCES_CODE = "com.draralio.king.james.bible.free.Audio83658.PlaylistManager";
	// Key to the shared preference that stores the status of the service
	private static final String STATUS_KEY = "STATUS";
	// The default playlist age limit
	private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;
	
	// Actions supported by the service
	// Load an existing playlist from a file
	static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83658.PlaylistManager.action.LOAD";
	// Expand the loaded playlist contract into a full playlist
	static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83658.PlaylistManager.action.EXPAND";
	// Save the current playlist to a file
	static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83658.PlaylistManager.action.SAVE";
	// Cancel a background operation that is currently running
	static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83658.PlaylistManager.action.CANCEL";
	
	// Extras passed to the service
	// Name of the file from which to load the existing playlist
	// Or the name of the file to which to save the playlist
	static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
	// Age limit of the playlist being loaded.  If the playlist age is higher, then do not load it and return a error/failure result
	static final String EXTRA_PLAYLIST_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
	// Id of the playlist that a broadcast refers to
	static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
	// Whether to save the expanded playlist.  If the value is true, then the filename is provided as an EXTRA
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Resource id of the array of files associated with each chapter
	static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
	// Resource id of the array of chapter titles 
	static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
	// Resource id of the array of chapter descriptions
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	// Resource id of the array of chapter track types
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	// Status of the service when a broadcast is sent
	static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";

	// Broadcasts sent by the service
	static final String PLAYLIST_LOADED_BROADCAST = "com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String PLAYLIST_NOT_LOADED_BROADCAST = "com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String PLAYLIST_EXPANDED_BROADCAST = "com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String PLAYLIST_SAVED_BROADCAST = "com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String ERROR_BROADCAST = "com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.ERROR";

	// The  current playlist.  If a new playlist is loaded/expanded, then this variable is updated with the new playlist.
	private static Playlist currentPlaylist = null;
	/**
	 * The playlist is static so it outlives any one service instance. Receivers read it here after
	 * a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	// Instance of the manager class responsible for playlist persistence i.e. loading and saving.
	private volatile PlaylistFileStore storage = null; 
    // Instance of the manager class responsible for playlist expansion i.e. creating a full playlist from a playlist contract
	private volatile PlaylistExpander expander;
	// The current status of background processing
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Indicates whether the service has been cancelled
	private volatile boolean cancelled;

	public Audio83658_PlaylistManager() {
		super("Audio83658_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * This runs on the main thread before the intent is queued. That lets CANCEL reach a load,
	 * expand or save that is still running on the worker thread, which is why these fields are
	 * volatile.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Check if the intent is to cancel background processing.
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Nothing in this class clears the flag, so loads and expands still queued on this
				// instance will report as cancelled.
				cancelled = true;
				
				// If a file load/save/expanding operation is currently in progress, cancel it
				if (storage != null) {
					// loadPlaylist checks storage.isCancelled() after load returns and drops the
					// result.
					storage.taskState = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				
				// Stop the service
				stopSelf();
			}
		}
		
		// CANCEL is still passed on and queued; onHandleIntent takes no action for it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
	        	// Record the loading status so that it can be queried while the file is loaded
				setStatus(PlaylistStatus.LOADING);
				final String playlistFilename = intent.getStringExtra(Audio83658_PlaylistManager.EXTRA_FILENAME);
				// The limit defaults to one day. Zero or a negative value turns off the age check
				// in loadPlaylist.
				final long maxAgeMillisecs = intent.getLongExtra(Audio83658_PlaylistManager.EXTRA_PLAYLIST_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if ((playlistFilename != null) && (!"".equals(playlistFilename))) {
					Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillisecs);
		        	// Cancellation is tested before the null result. A cancelled load therefore
		        	// sends ERROR with CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
		        	if ((cancelled) || 
		        		((storage != null) && (storage.isCancelled())) ||
		        		((expander != null) && (expander.isCancelled()))) {
						// The user has cancelled the load playlist operation. Clear it
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
		        	} else if (playlist == null) {
						// Failed to load playlist from the file.
						// Sends a PLAYLIST_NOT_LOADED Broadcast
						Intent playlistNotLoadedIntent = new Intent();
						playlistNotLoadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
						playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, playlistFilename);
						sendBroadcast(playlistNotLoadedIntent);
		        	} else {
		        		if (playlist != null) {
			            	// Send a PLAYLIST_LOADED Broadcast
		        			Intent playlistLoadedIntent = new Intent();
		        			playlistLoadedIntent.setAction(PLAYLIST_LOADED_BROADCAST);
		        			playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        			// Set before the broadcast so that receivers calling
		        			// getCurrentPlaylist see the new playlist.
		        			currentPlaylist = playlist;
		        			playlistLoadedIntent.putExtra(EXTRA_FILENAME, playlistFilename);
		        			sendBroadcast(playlistLoadedIntent);
		        		}
		        	}
				} else {
					// No file name was given
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				}
	        
	        } else if (ACTION_EXPAND.equals(action)) {
	        	// Record the expanding status so that it can be queried while the playlist is expanded
				setStatus(PlaylistStatus.EXPANDING);
	        	// The current playlist is the contract. Its id, name, description, modes and
	        	// current index carry over, and the tracks come from the resource arrays.
	        	Playlist contract = currentPlaylist;
	        	if (contract != null) {
		        	final Playlist playlist;
					final String playlistId = contract.getId();
					// Callers must supply all four array ids. The default 0 is not a resource id,
					// and getStringArray throws for it.
					final int trackFilesResId = intent.getIntExtra(Audio83658_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					final int trackTitlesResId = intent.getIntExtra(Audio83658_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					final int trackDescriptionsResId = intent.getIntExtra(Audio83658_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(Audio83658_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					final String playlistFilename = intent.getStringExtra(Audio83658_PlaylistManager.EXTRA_FILENAME);
					boolean savePlaylist = false;
					// A null filename passes this test. savePlaylist then rejects it with
					// ERROR_SAVING after the EXPANDED broadcast.
					if (!"".equals(playlistFilename)) {
						savePlaylist = 
							intent.getBooleanExtra(Audio83658_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
					}
		        	
		        	// Checked before any work, so a CANCEL that arrived while earlier intents were
		        	// running skips the build.
		        	if (cancelled) {
		        		// Operation cancelled.
		        		playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, contract.getId());
						return;
		        	} else if (contract != null) {
			        	final Resources resources = getResources();
		        		if (resources != null) {
				        	// Create a new PlaylistExpander and configure it from the contract and the
			        		// resource arrays named in the Intent.
							expander = new PlaylistExpander(contract.getId(), contract.getName());
				        	if (expander != null) {
				        		String trackFiles[] = resources.getStringArray(trackFilesResId);
				        		String trackTitles[] = resources.getStringArray(trackTitlesResId);
				        		String trackDescriptions[] = resources.getStringArray(trackDescriptionsResId);
				        		String trackTypes[] = resources.getStringArray(trackTypesResId);
				    			playlist = 
					        		expander.setDescription(contract.getDescription()).
					        			setRepeatMode(contract.getRepeatMode()).
					        			setPlaylistMode(contract.getPlaylistMode()).
					        			setCurrentIndex(contract.getCurrentIndex()).
					        			addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).
					        			build();
				        	} else {
				        		playlist = null;
				        	}
		        		} else {
		        			playlist = null;
		        		}
		        	} else {
		        		playlist = null;
		        	}
		        	
		        	// The expander's own flag is checked first, so a playlist built after cancel()
		        	// is discarded instead of published.
		        	if ((expander != null) && (expander.isCancelled())) {
		       			// The user has cancelled the expand playlist operation. Clear it
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
		        	} else if (playlist != null) {
		       			// Playlist expanded successfully
		        		setStatus(PlaylistStatus.EXPANDED);
		        		if (playlist != null) {
		        			// Send a PLAYLIST_EXPANDED Broadcast
		        			Intent playlistExpandedIntent = new Intent();
		        			playlistExpandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
		        			playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        			currentPlaylist = playlist;
		        			playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
		        			sendBroadcast(playlistExpandedIntent);
		            	}
		        		// The save runs on this same thread after the EXPANDED broadcast and
		        		// reports separately through SAVED or ERROR.
		        		if (savePlaylist) {
		        			// Save the playlist to the specified filename
		        			savePlaylist(playlist, playlistFilename);
		        		}
					} else {
						// Playlist expansion failed. Send an ERROR Broadcast
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
	        	} else {
	        		// There is no playlist contract to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
	        	}
	        
	        } else if (ACTION_SAVE.equals(action)) {
	        	setStatus(PlaylistStatus.SAVING);
	        	String playlistFilename = intent.getStringExtra(Audio83658_PlaylistManager.EXTRA_FILENAME);
	        	// Saves whatever the current playlist is. A null playlist or filename gives
	        	// ERROR_SAVING.
	        	savePlaylist(currentPlaylist, playlistFilename);
	        
	        } else if (ACTION_CANCEL.equals(action)) {
	        	// CANCEL action is handled by the onStartCommand method.
	        }	
		}
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Pending or running loads and expansions are
		// cancelled when the service is destroyed.
		if ((status != PlaylistStatus.SAVING) &&
			(storage != null) &&
			// Check the status of the instance to determine if a load/save operation is
			// currently in progress.  If so, cancel it.
			((storage.isPending()) || (storage.isRunning())))  {
				storage.taskState = TaskState.CANCELLED;
		}
		
		if ((expander != null) &&
			((expander.isPending()) || (expander.isRunning()))) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	
	// Save a known playlist to a known file
	private void savePlaylist(Playlist playlist, String playlistFilename) {
    	if ((playlist == null) || 
        	(playlistFilename == null) ||
        	("".equals(playlistFilename))) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
    	    broadcastError(playlistFilename, null);
    	} else {
            setStatus(PlaylistStatus.SAVING);
            // Each load or save replaces storage, so CANCEL and onDestroy act only on the most
            // recent one.
            storage = new PlaylistFileStore(playlist);
            // Check if storage has been initialized
            if (storage == null) {
            	return;
            }
            try {
            	storage.save(this, playlistFilename);
            	
            	setStatus(PlaylistStatus.SAVED);
            	
            	Intent savedIntent = new Intent();
            	savedIntent.setAction(Audio83658_PlaylistManager.PLAYLIST_SAVED_BROADCAST);
            	savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            	savedIntent.putExtra(Audio83658_PlaylistManager.EXTRA_FILENAME, playlistFilename);
            	sendBroadcast(savedIntent);
                return;
                
            } catch (IOException e) {
            	// Success returns above, so any IOException falls through to the ERROR_SAVING
            	// report below.
            	e.printStackTrace();
            }
            
        	setStatus(PlaylistStatus.ERROR_SAVING);
    	    broadcastError(playlistFilename, null);
    	}
	}
	
	// Load a known playlist from a known file
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
		Playlist playlist = null;
		storage = new PlaylistFileStore();
		try {
			// Check if storage has been initialized
			if (storage != null) { 
				// Get the current time before loading so that the age of the saved
				// playlist can be computed
				long now = System.currentTimeMillis();
				
				// Load the playlist from a file
				storage.load(this, playlistFilename);

				if ((storage.isCancelled()) || (storage.isFailed())) {
					// The load operation was cancelled or an error occured. Return null to
					// let the caller know, so that it is aware of the condition.
					playlist = null;
					if (storage.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
	    	        // Check the age of the saved playlist against the age limit
					long savedMillisecsAgo = now - storage.timestamp;
					if ((maxAgeMillisecs > 0) && 
						((savedMillisecsAgo < 0) || (savedMillisecsAgo > maxAgeMillisecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
				        // Get the loaded playlist object
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
        } catch (FileNotFoundException e) {
        	setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
        	e.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_LOADING);
        }
    				
		return playlist;
	}

	// Read the status stored in the preferences
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Read the previously persisted status from the sharedPreferences
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = 
			context.getSharedPreferences(SHARED_PREFENCES_CODE, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains(STATUS_KEY)) {
				status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	// Store the current status in memory and in the preferences
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		final SharedPreferences sharedPreferences = 
			getSharedPreferences(SHARED_PREFENCES_CODE, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
			if (preferencesEditor != null) {
				// Persist the new status value to the preferences
				preferencesEditor.putString(STATUS_KEY, status.name());
				preferencesEditor.commit();
			}
		}
	}
	
	// Sends an ERROR Broadcast
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(ERROR_BROADCAST);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(errorIntent);
	}
	
	// Convenience method to identify whether the Playlist expanding operation has been started
	static boolean isExpanding(ContextWrapper context) {
		boolean expanding = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			expanding = true;
		}
		return expanding;
	}

	// Convenience method to identify whether a playlist load or expand operation has been started
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean loading_or_expanding = false;
		PlaylistStatus status = readStatus(context);
		if ((status == PlaylistStatus.LOADING) ||
			(status == PlaylistStatus.EXPANDING)) {
			loading_or_expanding = true;
		}
		return loading_or_expanding;
	}
	
	// Convenience method to identify whether a playlist save or expand operation started
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean saving_or_expanding = false;
		PlaylistStatus status = readStatus(context);
		if ((status == PlaylistStatus.SAVING) ||
			(status == PlaylistStatus.EXPANDING)) {
			saving_or_expanding = true;
		}
		return saving_or_expanding;
	}
}
