/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome by broadcast. A LOAD reads a file store, rejects it as stale by age, and parks the
 * result in the static currentPlaylist, which receivers then fetch through getCurrentPlaylist. An
 * EXPAND rebuilds that same playlist with tracks from four string-array resources and can save it,
 * and a SAVE writes it out. Each step records a PlaylistStatus in a field and in shared
 * preferences, so other components can follow progress through the static getStatus helpers, while
 * a CANCEL is acted on at once in onStartCommand through volatile fields the worker checks.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83630_PlaylistManager extends IntentService {
	/**
	 * Preference file and key under which setStatus persists the status name, so the static
	 * getStatus can read it without a service instance.
	 */
	private static final String PREFS_NAME = "com.draralio.king.james.bible.free.Audio83630.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Actions the worker switches on; an intent with any other action is ignored.
	 */
	private static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83630.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83630.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83630.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83630.PlaylistManager.action.CANCEL";
	
	/**
	 * Broadcasts sent back to clients; ERROR carries the status name, so a receiver can tell which
	 * operation failed.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83630.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83630.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83630.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83630.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83630.PlaylistManager.broadcast.ERROR";
	
	/**
	 * FILENAME appears in both requests and broadcasts, STATUS and PLAYLIST_ID only in outgoing
	 * broadcasts, and the rest only in incoming LOAD or EXPAND requests.
	 */
	private static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * hence volatile; playlistFile and expander are the running tasks those methods cancel.
	 */
	private volatile PlaylistFileStore playlistFile;
	private volatile boolean cancelled;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Handoff slot between the service and its clients: set after a successful load or expansion,
	 * read by EXPAND and SAVE, and fetched by receivers after the broadcast; being static, it
	 * stays set after the service stops.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return Audio83630_PlaylistManager.currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio83630_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * commit writes synchronously, so by the time any broadcast goes out the stored status already
	 * matches the status it carries.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;            
    	
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if(editor != null) {
        		editor.putString(PREF_STATUS, status.name());
	        	editor.commit();
        	}
        }        
	}
	
	/**
	 * A null filename or playlist id is left out of the intent rather than added as an extra.
	 */
	private void broadcastError(String filename, String playlistId) {
		// broadcast the error as a message
    	Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    	if(filename!=null) 
    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	if(playlistId != null)
    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	
    	sendBroadcast(broadcastIntent);
    }
	
	/**
     * Returns the last status stored in the shared preferences,
     * or UNKNOWN if none has been stored.
     */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
    	if(prefs != null) {
    		if(prefs.contains(PREF_STATUS)) {
    			String statusName =
    				prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
    			// valueOf throws IllegalArgumentException if the stored string is not a
    			// PlaylistStatus constant name.
    			status = PlaylistStatus.valueOf(statusName);
    		}
    	}
    	
    	return status;
    }
	
	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING; 
	}
	
	/**
	 * EXPANDING counts here and in isSaving, so a caller polling during an expansion sees it as
	 * both loading and saving.
	 */
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx); 
		return status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING; 
	}
	
	static boolean isSaving(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx); 
		return status == PlaylistStatus.SAVING 
			|| status == PlaylistStatus.EXPANDING; 
	}
	
	/**
	 * Returns the playlist only when the load succeeds and is fresh; otherwise it returns null and
	 * leaves the reason in status. Example with the default maxAgeMillis of 86,400,000: a file
	 * stamped 90,000,000 ms before now has age 90,000,000 and becomes STALE, and one stamped 1,000
	 * ms ahead has age -1,000 and is STALE as well.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		// Kept in the field so a CANCEL in onStartCommand, or onDestroy, can mark this load as
		// cancelled.
		playlistFile = new PlaylistFileStore();
		if(playlistFile != null) {
			try {
				// now is taken before the load, so the time spent reading the file does not count
				// toward the age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// If the load was cancelled, neither branch below runs and status stays LOADING;
				// the caller detects the cancel itself.
				if(!playlistFile.isCancelled() 
					&& !playlistFile.isFailed()) { 
					long age = now - playlistFile.timestamp;
					// with a positive max age, reject files that are too old
					// or carry a timestamp in the future
					if(maxAgeMillis > 0
						&&  ( age < 0 || age > maxAgeMillis ) ) {
							
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if(playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file gets NOT_FOUND rather than ERROR_LOADING; FileNotFoundException
				// is a subclass of IOException, so it must be caught first.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
		}
		
		return playlist;
	}
	
	/**
	 * Saves nothing and sets ERROR_SAVING when the playlist is null or the filename is null or
	 * empty. On success it sets SAVED and broadcasts PLAYLIST_SAVED with the filename; on
	 * IOException it sets ERROR_SAVING and broadcasts ERROR.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		if(playlist!=null
			&& filename!=null
			&& !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFileStore(playlist);
			if(playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);	    	
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);	    	
				} 
				catch (IOException e) {
					e.printStackTrace();
					error = true;
				}   			
			}
			else return;
		}
		else error = true;
		
		if(error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);	
		}			
	}
	
	/**
	 * The name passed to IntentService labels its worker thread.
	 */
	public Audio83630_PlaylistManager() {
		super("Audio83630_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
    public void onDestroy() {
        // While status is SAVING the file store is left alone, so a save in progress is not cut
        // short; otherwise a pending or running load is marked cancelled.
        if(status != PlaylistStatus.SAVING) {
        	if(playlistFile!=null) {
	        	if(playlistFile.isPending() || playlistFile.isRunning()) {
	        		playlistFile.taskState = TaskState.CANCELLED;
	        	}
        	}
        }
        	
        // The expander is cancelled whatever the status is.
        if(expander!=null) {
        	if(expander.isPending() || expander.isRunning())
        		expander.cancel();
        }
        
        super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
	        	// LOADING is persisted before the filename is checked, so an empty filename passes
	        	// through LOADING to ERROR_LOADING.
	        	setStatus(PlaylistStatus.LOADING);
	        	
	        	final String filename = 
        			intent.getStringExtra(EXTRA_FILENAME);
	        	// by default the maximum age is one day
	        	final long maxAgeMillis = 
	        		intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
	            
	        	if(filename != null
	        		&& !"".equals(filename)) {	        		
	        		// Cancellation is checked before the result, so a cancelled load reports
	        		// CANCELLED_LOADING even if a playlist came back.
	        		Playlist playlist = loadPlaylist(filename, maxAgeMillis);
	        		
	            	// cancelled
        			if(cancelled
    				|| (playlistFile != null && playlistFile.isCancelled())
    				|| (expander != null && expander.isCancelled())
        			) {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(filename, null);
                	}
                	else if(playlist == null) {
	            		// NOT_LOADED carries the status that loadPlaylist left, such as STALE or
	            		// NOT_FOUND, so the client can tell why nothing loaded.
	            		Intent broadcastIntent = new Intent();
		        	 	broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		        		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        		
		        		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		        		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		        		sendBroadcast(broadcastIntent);
	        		}
                	else {
	        	        if(playlist != null) {
	            			// broadcast the new playlist to the client
	            			Intent broadcastIntent = new Intent();
		        	 	// The playlist travels through the static field, not the intent, and is
		        	 	// stored before sendBroadcast, so a receiver calling getCurrentPlaylist
		        	 	// finds it.
		        	 	broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		        		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        		
		        		// store the new playlist here
 			            Audio83630_PlaylistManager.currentPlaylist = playlist;
		        		
		        		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		        		sendBroadcast(broadcastIntent);	
	        	        }
	            	}		        	        	
	        	}	        	
	        	else {
	        		// Reached for a null or empty filename; the error broadcast includes the
	        		// filename only when it is non-null.
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(filename, null);
	        	}
	        }
			else if(ACTION_EXPAND.equals(action)) {
	        	setStatus(PlaylistStatus.EXPANDING);
	    		
	            // if the playlist value stored in the current playlist is
	    		// null then there is an error...
	        	final Playlist playlist = Audio83630_PlaylistManager.currentPlaylist;
	        	if(playlist != null) {
	        		final String playlistId = playlist.getId();
	        		
	        		// All four array resource ids must be supplied; a missing extra reads as 0,
	        		// which is never a valid resource id.
	        		final int filesResId = 
	        			intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        		
	        		final int titlesResId = 
	        			intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        		
	        		final int descriptionsResId = 
	        			intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        		
	        		final int trackTypesResId = 
	        			intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	        		
		        	
		        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
		        	// Saving needs both the flag and a non-empty filename; a null filename passes
		        	// this check, and savePlaylist then reports ERROR_SAVING.
		        	final boolean saveAfterExpand = 
		            	intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
		            		&& !"".equals(filename);
		        	
		            Playlist expandedPlaylist = null;
		            
		            // cancelled
		            if(cancelled) {
		        		// A cancel that arrived before the work began ends the request here,
		        		// before any resources are read.
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, playlist.getId());
		        		
		        		expandedPlaylist = null;
		        		return;
		        	}
		            else if(playlist != null) {
		        		Resources res = getResources();
			            if(res != null) {
			            	// Stored in the field before building, so onStartCommand or onDestroy
			            	// can cancel it mid-build.
			            	expander = new PlaylistExpander(
			            		playlist.getId(), playlist.getName());

			            	if(expander!=null) {           		
				            	String[] fileNames = res.getStringArray(filesResId);
				            	String[] titles = res.getStringArray(titlesResId);
				            	String[] descriptions = 
				            		res.getStringArray(descriptionsResId);
				            	String[] trackTypes = 
				            		res.getStringArray(trackTypesResId);
				            	
				            	// Keeps the original id and name and copies the source, repeat
				            	// mode, playlist mode and description from the current playlist,
				            	// then adds the tracks read from the four arrays.
				            	expandedPlaylist =
				            		expander.setSource(playlist.getSource())
				                		.setRepeatMode(playlist.getRepeatMode())
				                		.setPlaylistMode(playlist.getPlaylistMode())
				                		.setDescription(playlist.getDescription())
				                		.addTracks(fileNames, titles, descriptions, trackTypes)
				                		.build();
			            	}
			            	else expandedPlaylist = null;
			            }
			            else expandedPlaylist = null;
		            }
			        else expandedPlaylist = null;
		       
		        	// cancelled
	        		if(expander != null && expander.isCancelled()) {
		        		// A cancel during the build takes precedence over any playlist it
		        		// returned.
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, playlistId);
		        	}
		        	else if(expandedPlaylist != null) {
			            // EXPANDED is persisted and broadcast first; when a save follows, the
			            // status then moves on through SAVING to SAVED or ERROR_SAVING.
			            setStatus(PlaylistStatus.EXPANDED);
			            
	        	        if(expandedPlaylist != null) {
	            			// broadcast the new playlist to the client
	            			Intent broadcastIntent = new Intent();
		        	 		// The expanded playlist replaces the one it was built from in the
		        	 		// shared field before the broadcast, which carries only its id.
		        	 		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        		
			        		// store the new playlist here
	 			            Audio83630_PlaylistManager.currentPlaylist = expandedPlaylist;
				        			
			        		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, 
			        				expandedPlaylist.getId());
			        		sendBroadcast(broadcastIntent);	
		        	     }
	    				
		            	// Save playlist if specified
		            	if(saveAfterExpand) {
		            		// if we just expanded the playlist, then it is 
		            		// now the current playlist
		            		savePlaylist(expandedPlaylist, filename);		            		
		            	}
	            	}
	            	else {
		            	setStatus(PlaylistStatus.ERROR_EXPANDING);
		            	broadcastError(null, playlistId);
	            	}
	        	}
	        	else {
	            	// With no current playlist, the error broadcast carries neither a filename nor
	            	// a playlist id.
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
	            	broadcastError(null, null);
	        	}
				
	        }
			else if(ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is in the shared field; a null playlist, like a missing
				// filename, ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
	        	final Playlist playlist = Audio83630_PlaylistManager.currentPlaylist;
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	
	        	savePlaylist(playlist, filename);
	        }
			else if(ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}			
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				// if the file store is currently writing or reading, set the
				// task state to cancelled
				if(playlistFile != null)
					playlistFile.taskState = TaskState.CANCELLED;
				
				// if the expander is currently expanding, cancel the task
				if(expander != null)
					expander.cancel();
				
				// stopSelf asks the service to stop, which leads to onDestroy and its own cancel
				// checks.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}	
}
