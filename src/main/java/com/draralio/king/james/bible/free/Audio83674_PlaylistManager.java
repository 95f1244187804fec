/*
 * Runs playlist work on the IntentService worker thread: it loads a playlist file, expands the
 * current playlist with tracks from string-array resources, and saves a playlist, reporting each
 * outcome through broadcasts. onHandleIntent dispatches on the request action. Load goes through
 * loadPlaylist and PlaylistFileStore with an age check. Expand builds a new playlist with a
 * PlaylistExpander and can then call savePlaylist. Save writes currentPlaylist. The static
 * currentPlaylist is the handoff: each successful load or expand stores its result there before
 * broadcasting, and receivers read it back with getCurrentPlaylist. Every outcome is recorded by
 * setStatus both in memory and in SharedPreferences, so the static getStatus helpers can report it
 * without a reference to the service.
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
 * An {@link IntentService} subclass for managing playlists in the background.
 */
public class Audio83674_PlaylistManager extends IntentService {
	
	/**
	 * Preferences file holding the single "STATUS" key; setStatus is its writer and getStatus its
	 * reader, so both must keep using this name and key.
	 */
	public final static String PREFS_NAME = "com.draralio.king.james.bible.free.Audio83674.PlaylistManager";
	
    /**
     * Request actions read by onHandleIntent; CANCEL is acted on in onStartCommand instead,
     * because a queued intent would only reach onHandleIntent after the running task ends.
     */
    private static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83674.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83674.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83674.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83674.PlaylistManager.action.CANCEL";

    /**
     * Outgoing broadcasts, all sent with CATEGORY_DEFAULT: LOADED and SAVED carry EXTRA_FILENAME,
     * NOT_LOADED and ERROR carry EXTRA_STATUS, and EXPANDED carries EXTRA_PLAYLIST_ID.
     */
    public static final String ACTION_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = "com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Absent from a LOAD request it defaults to one day; a value of zero or less turns the age
     * check off in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
    
	/**
	 * Static, so it is shared by every instance and by outside readers; each successful load or
	 * expand overwrites it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and read or flag these
	 * while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistFileStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * In-memory copy of the last status; broadcastError and the NOT_LOADED broadcast read it for
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL request; once true it stays true for this instance, so any later LOAD
	 * or EXPAND it handles ends as cancelled.
	 */
	private volatile boolean cancelled;

    /**
     * Returns the current {@link Playlist}
     */
    static Playlist getCurrentPlaylist() {
    	// Null until a load, an expand or setPlaylist has stored a playlist.
    	return currentPlaylist;
    }
    
    /**
     * Returns the status of this ContextWrapper's Playlist Manager when last recorded.
     * 
     * @param contextWrapper
     * @return the last known status of this ContextWrapper's Playlist Manager
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    	// UNKNOWN is returned when nothing has been recorded yet; a stored value round-trips
    	// because setStatus writes status.name(), which valueOf maps back to the same constant.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (prefs != null && prefs.contains("STATUS"))
    		status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	
    	return status;
    }
    
    static void setPlaylist(final Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    /**
     * Indicates whether a Playlist Expansion Task is running on any instance of this Service 
     * (at least as far as the last known status tells us)
     * 
     * @param contextWrapper
     * @return true if a Playlist Expander is running
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
    	return Audio83674_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Indicates whether a Playlist Load Task or Playlist Expansion Task is running on any instance of this Service 
     * (at least as far as the last known status tells us)
     * 
     * @param contextWrapper
     * @return true if a Playlist Load Task or Expansion Task is running
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	final PlaylistStatus status = Audio83674_PlaylistManager.getStatus(contextWrapper);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Indicates whether a Playlist Save Task or Playlist Expansion Task is running on any instance of this Service 
     * (at least as far as the last known status tells us)
     * 
     * @param contextWrapper
     * @return true if a Playlist Save Task or Expansion Task is running
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	final PlaylistStatus status = Audio83674_PlaylistManager.getStatus(contextWrapper);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * IntentService needs a name for its worker thread, and the system needs a public no-argument
     * constructor to create the service.
     */
    public Audio83674_PlaylistManager() {
        super("Audio83674_PlaylistManager");
    }

    /**
     * Loads a playlist from the file and returns it.
     * 
     * @param filename the name of the file to read from
     * @param maxAgeMillisecs the maximum age in milliseconds of the playlist being read
     * @return the {@link Playlist}
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
    	// Returns a playlist only when the file loaded, was neither cancelled nor failed, and
    	// passed the age check; null otherwise. Each outcome except cancellation records a status,
    	// and cancellation leaves LOADING for onHandleIntent to replace.
    	Playlist playlist = null;
    	
    	// A new store for each load is kept in the field so onStartCommand and onDestroy can mark
    	// it cancelled while load runs.
    	playlistStore = new PlaylistFileStore();
    	
    	if (playlistStore != null) {
    		try {
    			// The start time is taken before reading, so the age is measured from when the
    			// load began, not when it finished.
    			long loadStartTime = System.currentTimeMillis();
    			
				playlistStore.load(this, filename);
				
	    		if (playlistStore.isCancelled())
	    			;
	    		else if (playlistStore.isFailed())
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    		else {
	    			// Example: with the default limit of 86,400,000 ms and a timestamp 90,000,000
	    			// ms before the start, age exceeds the limit and the result is STALE with null
	    			// returned. A timestamp later than the start gives a negative age, which is
	    			// also treated as stale.
	    			long age = loadStartTime - playlistStore.timestamp;
	    			
	    			if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
	    				setStatus(PlaylistStatus.STALE);
	    			else {
			    		playlist = playlistStore.getPlaylist(this);
		    			setStatus(PlaylistStatus.FRESH);
	    			}
	    		}
	
			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so it must be caught first; a missing
				// file gives NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	
    	return playlist;
    }
    
    /**
     * Saves the given playlist to the given file.
     * 
     * @param playlist the playlist to save
     * @param filename the name of the file to save to
     */
    private void savePlaylist(Playlist playlist, final String filename) {
    	// A null playlist, a null or empty filename, and an IOException all fall through to
    	// ERROR_SAVING plus an ERROR broadcast. Only success returns early with SAVED and a
    	// PLAYLIST_SAVED broadcast.
    	if (playlist != null && filename != null && !"".equals(filename)) {
        	setStatus(PlaylistStatus.SAVING);
        	
           	// Replacing the field makes onDestroy see this store; because status is SAVING here,
           	// onDestroy does not flag it as cancelled.
           	playlistStore = new PlaylistFileStore(playlist);
           	
        	if (playlistStore == null)
        		return;
           	
    		try {
				playlistStore.save(this, filename);
	    		setStatus(PlaylistStatus.SAVED);
	    		
	    		final Intent intent = new Intent();
	    		intent.setAction(ACTION_PLAYLIST_SAVED);
	    		intent.addCategory(Intent.CATEGORY_DEFAULT);
	    		intent.putExtra(EXTRA_FILENAME, filename);
	    		sendBroadcast(intent);
	    		return;
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Sets the status of this ContextWrapper's Playlist Manager in memory, and
     * records the same status as a persistent preference, for later use by components that retrieve
     * it using {@link Audio83674_PlaylistManager#getStatus(ContextWrapper) getStatus}().
     * 
     * @param status the status to record
     */
    private void setStatus(PlaylistStatus status) {
        // commit() writes synchronously, so the persisted status is in place before the caller
        // goes on to broadcast.
        this.status = status;
    	
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
	    		editor.putString("STATUS", status.name());
	    		editor.commit();
	    	}
    	}
    }
    
    /**
     * Broadcasts information about an error condition to any registered components
     * 
     * @param filename the filename of the playlist that caused the issue
     * @param playlistId the identifier of the playlist that caused the issue
     */
    private void broadcastError(final String filename, final String playlistId) {
        // EXTRA_STATUS comes from the status field, so callers set the status first; every call in
        // this class follows a setStatus.
        final Intent intent = new Intent();
        intent.setAction(Audio83674_PlaylistManager.ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        
        if (filename != null)
        	intent.putExtra(EXTRA_FILENAME, filename);
        
        if (playlistId != null)
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        
        sendBroadcast(intent);
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store in the middle of a save is left to finish. Otherwise a pending or running load
		// is flagged by writing its taskState directly, and a pending or running expander is
		// cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null) {
    		if (playlistStore.isPending() || playlistStore.isRunning())
        		playlistStore.taskState = TaskState.CANCELLED;
    	}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();

		super.onDestroy();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so status queries show the
                // request as under way immediately.
                setStatus(PlaylistStatus.LOADING);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; it fits in an int before widening
                // to long.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                
                if (filename == null || "".equals(filename)){
                	setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                	return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                
                // The cancellation check comes after loading and takes precedence over the result,
                // so even a loaded playlist is dropped. It also covers an expander left from an
                // earlier EXPAND handled by this instance.
                if (cancelled
                		|| (playlistStore != null && playlistStore.isCancelled())
                		|| (playlistExpander != null && playlistExpander.isCancelled())) {
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else {
                	if (playlist != null) {
                        if (playlist != null) {
    	            		final Intent msg = new Intent();
    	            		msg.setAction(ACTION_PLAYLIST_LOADED);
    	            		msg.addCategory(Intent.CATEGORY_DEFAULT);
    	            		// The playlist is stored before the broadcast is sent, so a receiver
    	            		// that calls getCurrentPlaylist sees the new one.
    	            		currentPlaylist = playlist;
    	            		msg.putExtra(EXTRA_FILENAME, filename);
   		                    sendBroadcast(msg);
                		}
                	}
                	else {
	            		// NOT_LOADED reports the status loadPlaylist recorded, such as STALE,
	            		// NOT_FOUND or ERROR_LOADING, so a receiver can tell why.
	            		final Intent msg = new Intent();
	            		msg.setAction(ACTION_PLAYLIST_NOT_LOADED);
	            		msg.addCategory(Intent.CATEGORY_DEFAULT);
	            		msg.putExtra(EXTRA_STATUS, status.name());
	            		msg.putExtra(EXTRA_FILENAME, filename);
	                    sendBroadcast(msg);
                	}
                }
            } 
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                
                Playlist playlist = null;
                // Missing resource-ID extras become 0, so callers must supply all four
                // string-array IDs for getStringArray to succeed.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
                // The save runs only when the flag is set and the filename is not "". A null
                // filename still passes this test, and savePlaylist then rejects it with
                // ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(saveFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // The static playlist is copied to a local so the whole build uses one base, even
                // if setPlaylist replaces the static meanwhile.
                final Playlist basePlaylist = currentPlaylist;
                
                if (basePlaylist == null) {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                
                if (cancelled) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, basePlaylist.getId());
                    return;
                } 
                else {
                	if (basePlaylist != null) {
	        			Resources res = getResources();
	        			if (res != null) {
	        				// A new expander for each request keeps the base's id and name and is
	        				// kept in the field so a CANCEL can reach it. It copies the base's
	        				// description, modes and index before the resource tracks are added.
	        				playlistExpander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
	        				if (playlistExpander != null) {
			        			final String[] files = res.getStringArray(filesResId);
			        			final String[] titles = res.getStringArray(titlesResId);
			        			final String[] descriptions = res.getStringArray(descriptionsResId);
			        			final String[] trackTypes = res.getStringArray(trackTypesResId);
		            	
			            		playlist =
				            		playlistExpander
				            			.setDescription(basePlaylist.getDescription())
				            			.setRepeatMode(basePlaylist.getRepeatMode())
				            			.setPlaylistMode(basePlaylist.getPlaylistMode())
				            			.setCurrentIndex(basePlaylist.getCurrentIndex())
				            			.addTracks(files, titles, descriptions, trackTypes)
				            			.build();
	        				}
	        			}
                	}
                }
                
        		// The expander's cancel flag is checked after build and outranks any result it
        		// returned.
        		if (playlistExpander != null && playlistExpander.isCancelled()) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, basePlaylist.getId());
    			}
        		else {
	        		if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        	
                        if (playlist != null) {
    	            		final Intent msg = new Intent();
    	            		msg.setAction(ACTION_PLAYLIST_EXPANDED);
    	            		msg.addCategory(Intent.CATEGORY_DEFAULT);
    	            		// The expanded playlist replaces the base in the static before the
    	            		// broadcast, as on the load path.
    	            		currentPlaylist = playlist;
    	            		msg.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
   		                    sendBroadcast(msg);
                		}
                		
                		// The save follows the EXPANDED broadcast, so expansion is reported even
                		// if the save then fails; the save sends its own SAVED or ERROR broadcast.
                		if (saveAfterExpanding)
                			savePlaylist(playlist, saveFileName);
	        		}
	        		else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
	        		}
        		}
            } 
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever the static currently holds; a null playlist or a missing filename
                // ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } 
            else if (ACTION_CANCEL.equals(action)) {
            	// cancellation is handled in onStartCommand
            	;
            }
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null) {
            final String action = intent.getAction();
            // Handled here, on the main thread and before super queues the intent, so a task
            // already running on the worker thread sees the flags. stopSelf then ends the service,
            // and the queued CANCEL does nothing in onHandleIntent.
            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
	    		if (playlistStore != null)
	    			playlistStore.taskState = TaskState.CANCELLED;
	    		if (playlistExpander != null)
	    			playlistExpander.cancel();
	            stopSelf();
            }
	    }
	    
		return super.onStartCommand(intent, flags, startId);
	}
}
