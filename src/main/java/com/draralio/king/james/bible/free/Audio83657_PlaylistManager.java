/*
 * Loads, expands and saves a playlist as an IntentService, so LOAD, EXPAND and SAVE intents run
 * one at a time on a worker thread in onHandleIntent. The result lives in a static field shared
 * across intents: EXPAND and SAVE work on whatever an earlier LOAD or EXPAND left there. Each step
 * records a status through setStatus, which also writes it to shared preferences so the static is*
 * queries can read it from other components. Outcomes are announced as broadcasts. CANCEL is acted
 * on in onStartCommand on the main thread, setting flags the worker checks after loading or
 * expanding.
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

public class Audio83657_PlaylistManager extends IntentService {
	
	/**
	 * Shared by every instance of the service and by callers of the static accessors. It is
	 * replaced only after a successful load or expand, and before the matching broadcast goes out.
	 */
	private static Playlist loadedPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy touch these from the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistFileStore playlistStorage;
	private volatile PlaylistExpander playlistExpander;
	
	/**
	 * In-memory copy of the last status written by setStatus. broadcastError sends it, and
	 * onDestroy uses it to avoid interrupting a save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a CANCEL in onStartCommand. It is checked after a load and before an expansion
	 * starts.
	 */
	private volatile boolean cancelRequested;

	public Audio83657_PlaylistManager() {
		super("Audio83657_PlaylistManager");
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * Returns the stored playlist only when the load succeeds and its saved timestamp is recent
	 * enough; otherwise it returns null with the reason in status. Example: with maxAgeInMillisecs
	 * 86400000 and a file saved two hours ago, age is 7200000, which is within range, so the
	 * result is FRESH. A timestamp in the future gives a negative age and counts as STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
		
		Playlist playlist = null;
		playlistStorage = new PlaylistFileStore();
        if (playlistStorage != null) {
	        try {
	        	// Load the playlist if it has been recently saved:
	        	long milliseconds = System.currentTimeMillis();
	        	playlistStorage.load(this, filename);
	        	// A cancelled load sets no status here; onHandleIntent detects the cancellation
	        	// and reports CANCELLED_LOADING.
	        	if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
		        	// Check if the playlist has been modified within maxAgeInMillisecs:
		    		long ageInMillisecs = milliseconds - playlistStorage.timestamp;
		    		boolean ageIsAcceptable = true; // assume the age is OK unless we find out otherwise
		    		if (maxAgeInMillisecs > 0) { // if (maxAgeInMillisecs <= 0) the age is OK and no calculation is required
		    			if (ageInMillisecs < 0 || ageInMillisecs > maxAgeInMillisecs)
		    				ageIsAcceptable = false; // the playlist is stale
		    		}
		    		if (ageIsAcceptable) {
				        playlist = playlistStorage.getPlaylist(this);
				        setStatus(PlaylistStatus.FRESH);
		    		} else
			        	setStatus(PlaylistStatus.STALE);
	        	} else if (!playlistStorage.isCancelled())
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        } catch (FileNotFoundException e) {
	        	// A missing file yields null, which the LOAD handler turns into a
	        	// PLAYLIST_NOT_LOADED broadcast carrying NOT_FOUND.
	        	setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (IOException e) {
				e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        return playlist;
	}
	
	/**
	 * Reads the status persisted by setStatus and returns UNKNOWN when none has been written.
	 * Enum.valueOf throws if the stored text is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN; // default status
    	// Must match the name used in setStatus, or readers will see only UNKNOWN.
    	String sharedPreferencesName = "com.draralio.king.james.bible.free.Audio83657.PlaylistManager";
		SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
			status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	return status;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING. On success the
	 * status becomes SAVED and PLAYLIST_SAVED carries the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
        setStatus(PlaylistStatus.SAVING);
		playlistStorage = new PlaylistFileStore(playlist);
        if (playlistStorage != null) {
	        try {
	            playlistStorage.save(this, filename);
	        	setStatus(PlaylistStatus.SAVED);
				
				// Broadcast a PLAYLIST_SAVED message:
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				
	        } catch (IOException e) {
				e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
        }
	}
	
	/**
	 * commit writes synchronously, so readStatus in other components sees the new value before any
	 * broadcast that follows.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
        // Write the status to shared preferences:
    	String sharedPreferencesName = "com.draralio.king.james.bible.free.Audio83657.PlaylistManager";
		SharedPreferences sharedPreferences = getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status, so callers must call setStatus first; receivers tell which
	 * operation failed from that value.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast an ERROR message:
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcastIntent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading because an expansion replaces the loaded playlist.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as saving because an expansion may end with a save.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

    @Override
	public void onCreate() {
    	super.onCreate();
	}
	
    @Override
	public void onDestroy() {
    	// An in-progress save is left to finish; only a pending or running load is marked
    	// cancelled.
    	if (status != PlaylistStatus.SAVING && playlistStorage != null) {
    		if (playlistStorage.isPending() || playlistStorage.isRunning())
            	playlistStorage.taskState = TaskState.CANCELLED;
    	}
    	if (playlistExpander != null) {
    		if (playlistExpander.isPending() || playlistExpander.isRunning())
    			playlistExpander.cancel();
    	}
    	super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
        // Stays false unless an EXPAND intent asks for a save.
        boolean saveAfterExpanding = false;
        
        if (intent != null) {
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.action.LOAD".equals(action)) {
		        setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
		        // 86400000 ms is 24 × 60 × 60 × 1000, so a saved playlist older than one day is
		        // treated as stale by default.
		        long maxAgeInMillisecs = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // one day
		        if (filename == null || "".equals(filename)) {
		        	setStatus(PlaylistStatus.ERROR_LOADING);
	                broadcastError(filename, null);
		        } else {
			        // Load the playlist:
                	Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
                    // Cancellation is checked before the null result, so a cancelled load reports
                    // CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED.
                    if (cancelRequested || (playlistStorage != null && playlistStorage.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
			        	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    	broadcastError(filename, null);
                    } else if (playlist == null) {
    					// Broadcast a PLAYLIST_NOT_LOADED message:
    					Intent broadcastIntent = new Intent();
    					broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    					// Here status is whatever loadPlaylist left: STALE, NOT_FOUND or
    					// ERROR_LOADING.
    					broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
    					broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
    					sendBroadcast(broadcastIntent);
                    } else {                    	
	                    if (playlist != null) {
    						// Broadcast a PLAYLIST_LOADED message:
    						Intent broadcastIntent = new Intent();
    						broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.PLAYLIST_LOADED");
    						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        // Stored before the broadcast so receivers that read the static
	                        // playlist get the new one.
	                        loadedPlaylist = playlist;
    						broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
    						sendBroadcast(broadcastIntent);
                        }
                    }
		        }
			} else if ("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.action.EXPAND".equals(action)) {
		        setStatus(PlaylistStatus.EXPANDING);
		        // Takes a snapshot of the static field, so a change to it during expansion does
		        // not affect this run.
		        Playlist toExpand = loadedPlaylist;
		        if (toExpand == null) {
		        	setStatus(PlaylistStatus.ERROR_EXPANDING);
		            broadcastError(null, null);
		        } else {
			        String playlistId = toExpand.getId();
					int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			        String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
			        // A null filename passes this test; savePlaylist then rejects it and reports
			        // ERROR_SAVING.
			        if (!"".equals(filename))
			        	saveAfterExpanding = intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
			        
			        Playlist playlist = null;
			        
			        // A CANCEL that arrived before this point stops the work before any resources
			        // are read.
			        if (cancelRequested) {
			        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError(null, toExpand.getId());
		                return;
			        } else if (toExpand != null) {
				        // Expand the playlist:
	                	Resources res = getResources();
	                    if (res != null) {
	        		        String filesArrayRes[] = null;
	        		        String titlesArrayRes[] = null;
	        		        String descriptionsArrayRes[] = null;
	        		        String trackTypesArrayRes[] = null;
	                    	// The expander keeps the id and name, copies title, modes and current
	                    	// index from the current playlist, then adds tracks from the four
	                    	// string arrays named by the intent's resource ids.
	                    	playlistExpander = new PlaylistExpander(toExpand.getId(), toExpand.getName());
	                        if (playlistExpander != null) {
			        	        filesArrayRes = res.getStringArray(filesResId);
			        	        titlesArrayRes = res.getStringArray(titlesResId);
			        	        descriptionsArrayRes = res.getStringArray(descriptionsResId);
			        	        trackTypesArrayRes = res.getStringArray(trackTypesResId);
	                        	playlist = playlistExpander
	                        		.setTitle(toExpand.getTitle())
	                            	.setRepeatMode(toExpand.getRepeatMode())
	                            	.setPlaylistMode(toExpand.getPlaylistMode())
	                            	.setCurrentIndex(toExpand.getCurrentIndex())
	                            	.addTracks(filesArrayRes, titlesArrayRes, descriptionsArrayRes, trackTypesArrayRes)
	                            	.build();
	                        }
	                    }
	                }
				
			        // Cancellation during the build takes priority over a null result, as in the
			        // LOAD branch.
			        if (playlistExpander != null && playlistExpander.isCancelled()) {
			        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError(null, playlistId);
			        } else {
	                    if (playlist == null) {
				        	setStatus(PlaylistStatus.ERROR_EXPANDING);
		                    broadcastError(null, playlistId);
	                    } else {
	                    	setStatus(PlaylistStatus.EXPANDED);
		                    if (playlist != null) {
	    						// Broadcast a PLAYLIST_EXPANDED message:
	    						Intent broadcastIntent = new Intent();
	    						broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                        // The expanded playlist replaces the shared one before
		                        // PLAYLIST_EXPANDED is sent, so a later SAVE intent writes the
		                        // expanded version.
		                        loadedPlaylist = playlist;
	    						broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
	    						sendBroadcast(broadcastIntent);
	                        }
		                    if (saveAfterExpanding) {
		                    	// Runs on the same worker thread after the EXPANDED broadcast,
		                    	// moving the status on to SAVING and then SAVED or ERROR_SAVING.
		                    	savePlaylist(playlist, filename);
	                        }
	                    }
			        }
		        }
			} else if ("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the shared field holds now; if nothing has been loaded or
				// expanded, savePlaylist reports ERROR_SAVING.
				Playlist playlist = loadedPlaylist;
				final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
			} else if ("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.action.CANCEL".equals(action)) {
		        // Cancellation is handled in onStartCommand.
			}
		}
	}
	
    /**
     * Runs on the main thread before the intent is queued, so a CANCEL can reach work that
     * onHandleIntent is already doing. The CANCEL is still passed to super, so it also reaches
     * onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        // A CANCEL request stops any running load, expansion or save right away
        
        if (intent != null) {
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.action.CANCEL".equals(action)) {
		        cancelRequested = true;
		        if (playlistStorage != null)
		        	playlistStorage.taskState = TaskState.CANCELLED;
		        if (playlistExpander != null)
		        	playlistExpander.cancel();
		        // Asks the service to stop, which leads to onDestroy cancelling any pending load
		        // or expansion.
		        this.stopSelf();
			}
		}
        return super.onStartCommand(intent, flags, startId);
    }
}
