/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * The resulting playlist is kept in a static field that other classes read through getPlaylist and
 * replace through setPlaylist. onHandleIntent dispatches on the action: LOAD reads a file through
 * PlaylistFileStore and checks its age, EXPAND builds a new playlist from the current one plus
 * four string-array resources through PlaylistExpander and may then save it, and SAVE writes the
 * current playlist. Each step records a PlaylistStatus both in a field and in shared preferences,
 * so static helpers can query progress from any context, and each outcome is announced as a
 * broadcast carrying filename, playlist id or status extras. A CANCEL intent is acted on in
 * onStartCommand, on the main thread, by flagging the service and any running store or expander
 * and then stopping the service.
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

public class Audio83665_PlaylistManager extends IntentService {

		/**
		 * Loads a saved playlist
		 */
		public static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83665.PlaylistManager.action.LOAD";
		
		/**
		 * Expands the current playlist from resource arrays
		 */
		public static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83665.PlaylistManager.action.EXPAND";
		
		/** 
		 * Saves the current playlist to storage
		 */
		public static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83665.PlaylistManager.action.SAVE";
		
		/**
		 * Cancels any activity
		 */
		public static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83665.PlaylistManager.action.CANCEL";
		
		/**
		 * Outcome broadcasts; ERROR carries the status name in EXTRA_STATUS plus the filename or
		 * playlist id when known, and PLAYLIST_NOT_LOADED carries the status name and filename.
		 */
		public static final String ACTION_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83665.PlaylistManager.broadcast.PLAYLIST_LOADED";
		public static final String ACTION_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83665.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		public static final String ACTION_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83665.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
		public static final String ACTION_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83665.PlaylistManager.broadcast.PLAYLIST_SAVED";
		public static final String ACTION_ERROR = "com.draralio.king.james.bible.free.Audio83665.PlaylistManager.broadcast.ERROR";
		
		/**
		 * Extra keys use this prefix, which lacks the Audio83665 segment found in the action
		 * strings, so senders and receivers should use these constants rather than rebuilding the
		 * strings.
		 */
		public static final String EXTRA_PREFIX = "com.draralio.king.james.bible.free.PlaylistManager.extra.";
		
		public static final String EXTRA_FILENAME								= EXTRA_PREFIX + "FILENAME";
		public static final String EXTRA_FILES_RES_ID							= EXTRA_PREFIX + "FILES_RES_ID";
		/**
		 * Read as a long; LOAD defaults it to one day when absent, and zero or a negative value
		 * turns the age check off.
		 */
		public static final String EXTRA_MAX_AGE_MILLISECS						= EXTRA_PREFIX + "MAX_AGE_MILLISECS";
		public static final String EXTRA_PLAYLIST_ID							= EXTRA_PREFIX + "PLAYLIST_ID";
		public static final String EXTRA_SAVE_AFTER_EXPANDING					= EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
		public static final String EXTRA_STATUS									= EXTRA_PREFIX + "STATUS";
		public static final String EXTRA_DESCRIPTIONS_RES_ID					= EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
		public static final String EXTRA_TITLES_RES_ID							= EXTRA_PREFIX + "TITLES_RES_ID";
		public static final String EXTRA_TRACK_TYPES_RES_ID						= EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
		/**
		 * Preferences file where this class writes only the status string, so the status survives
		 * the service instance and can be read without binding to it.
		 */
		public static final String PREFS_NAME = "com.draralio.king.james.bible.free.Audio83665.PlaylistManager";
		
		private static final String PREFS_KEY_STATUS = "STATUS";
		
		
		/**
		 * Static so it outlives the service instance, which IntentService stops once its queue
		 * empties; LOAD and EXPAND replace it, and SAVE and EXPAND read it.
		 */
		private static Playlist currentPlaylist;
	
		/**
		 * These fields are volatile because onStartCommand and onDestroy run on the main thread
		 * while onHandleIntent runs on the worker thread.
		 */
		private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		/**
		 * A new store replaces this on every load and save; CANCEL and onDestroy mark it cancelled
		 * through its taskState.
		 */
		private volatile PlaylistFileStore fileStore;
		
		private volatile PlaylistExpander expander;
		
		/**
		 * Set by a CANCEL intent and never cleared in this class; LOAD checks it after loading and
		 * EXPAND checks it before building.
		 */
		private volatile boolean cancelled;
		
		
		static Playlist getPlaylist() {
			return currentPlaylist;
		}
		
		/**
		 * Loads the saved playlist from the given file; a playlist older than
		 * maxAgeMillisecs (when positive) is marked stale and not returned.
		 */
		private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
			
			// Stays null unless the file loads without being cancelled or failing and is young
			// enough.
			Playlist playlist = null;
			
			fileStore = new PlaylistFileStore();
			if (fileStore != null) {
				try {
					// Taken before the load, so the time spent reading the file does not count
					// toward the playlist's age.
					long curTime = System.currentTimeMillis();
					
					// load reads the file, which fills timestamp and the failed
					// and cancelled flags checked below.
					fileStore.load(this, filename);
					// A cancelled load sets no status here, which leaves LOADING for
					// onHandleIntent to replace with CANCELLED_LOADING.
					if (!fileStore.isCancelled()) {
						if (!fileStore.isFailed()) {
							long playlistAge = curTime - fileStore.timestamp;
							// The age must lie between 0 and the limit, inclusive, and a negative
							// age counts as stale. Example: with a limit of 86400000 and a
							// timestamp 90000000 ms before now, the age is 90000000, so the status
							// is STALE and null is returned.
							if ( (maxAgeMillisecs <= 0) || (playlistAge >= 0 && playlistAge <= maxAgeMillisecs) ) {
								playlist = fileStore.getPlaylist(this);
								setStatus(PlaylistStatus.FRESH);
							}
							else {
								setStatus(PlaylistStatus.STALE);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_LOADING);
						}
					}
					
				} catch (FileNotFoundException e) {
					// A missing file gets NOT_FOUND rather than an error status, so LOAD reports
					// it with the not-loaded broadcast.
					setStatus(PlaylistStatus.NOT_FOUND);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			
			return playlist;
		}
		
		/**
		 * Gets the persisted status of this service, if known
		 */
		static PlaylistStatus getStatus(ContextWrapper context) {
			
			// UNKNOWN is returned when no status has been stored yet.
			PlaylistStatus status = PlaylistStatus.UNKNOWN;
			
			SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			if (preferences != null && preferences.contains(PREFS_KEY_STATUS)) {
				// valueOf throws IllegalArgumentException if the stored name matches no
				// PlaylistStatus constant.
				status = PlaylistStatus.valueOf(preferences.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
			return status;
		}
		
		static void setPlaylist(Playlist playlist) {
			currentPlaylist = playlist;
		}
		
		private void savePlaylist(Playlist playlist, String filename) {
			
			// A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an
			// error broadcast.
			if (playlist != null && filename != null && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
				fileStore = new PlaylistFileStore(playlist);
				if (fileStore != null) {
					
					try {
						fileStore.save(this, filename);
						
						// The status becomes SAVED only after save returns without an IOException.
						setStatus(PlaylistStatus.SAVED);
						
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_SAVED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
						// Returning here keeps the error path below for the failure cases alone.
						return;
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		
		/**
		 * Sets and persists the status of the playlist manager
		 */
		private void setStatus(PlaylistStatus status) {
			
			// The field update keeps broadcastError's status extra in step with the stored value.
			this.status = status;
			
			SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putString(PREFS_KEY_STATUS, status.name());
					// commit writes synchronously, so a getStatus call right afterwards sees the
					// new value. setStatus is only reached from onHandleIntent, so the blocking
					// write stays off the main thread.
					editor.commit();
				}
			}
		}
		
		private void broadcastError(String filename, String playlistId) {
			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_ERROR);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// Reads the status field, so callers set the failure status before calling this.
			broadcast.putExtra(EXTRA_STATUS, status.name());
			if (filename != null) {
				broadcast.putExtra(EXTRA_FILENAME, filename);
			}
			if (playlistId != null) {
				broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
			}
			sendBroadcast(broadcast);
		}
		
		/**
		 * These three helpers read the persisted status, so they work from any context even when
		 * no service instance exists.
		 */
		static boolean isExpanding(ContextWrapper context) {
			PlaylistStatus status = getStatus(context);
			return status == PlaylistStatus.EXPANDING;
		}
		
		static boolean isLoadingOrExpanding(ContextWrapper context) {
			PlaylistStatus status = getStatus(context);
			return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
		}
		
		static boolean isSavingOrExpanding(ContextWrapper context) {
			PlaylistStatus status = getStatus(context);
			return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
		}
	
	    public Audio83665_PlaylistManager() {
	        super("Audio83665_PlaylistManager");
	    }

	    @Override
	    public void onCreate() {
	    	super.onCreate();
	    }
	    
	    @Override
	    public void onDestroy() {
	    	
	    	// A save in progress is allowed to finish, while any other running or pending store
	    	// work and any active expander are cancelled as the service goes away.
	    	if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isRunning() || fileStore.isPending())) {
	    		fileStore.taskState = TaskState.CANCELLED;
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
	            if (ACTION_LOAD.equals(action)) {
	            	
	            	setStatus(PlaylistStatus.LOADING);
	            	
	            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	            	final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
	                Playlist playlist = null;
	                // Without a filename nothing is read, and the request is reported as
	                // ERROR_LOADING.
	                if (filename != null && !"".equals(filename)) {
	                	
	                	playlist = loadPlaylist(filename, maxAgeMillisecs);
	                	// Any cancel signal wins over a loaded result, so a playlist that finished
	                	// loading after CANCEL arrived is discarded. The expander checked here may
	                	// be left over from an earlier EXPAND in this service instance.
	                	if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
	                		setStatus(PlaylistStatus.CANCELLED_LOADING);
	                		broadcastError(filename, null);
	                	}
	                	else if (playlist != null) {
	                		
	                		if (playlist != null) {
	                			Intent broadcast = new Intent();
	                			broadcast.setAction(ACTION_PLAYLIST_LOADED);
	                			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                			// Published to the static field before the broadcast, so receivers
	                			// calling getPlaylist see it; the status stays FRESH as set by
	                			// loadPlaylist.
	                			currentPlaylist = playlist;
	        	               	broadcast.putExtra(EXTRA_FILENAME, filename);
	        	               	sendBroadcast(broadcast);
	                		}	
	                	}
	                	else {
	                		// Covers STALE, NOT_FOUND and ERROR_LOADING; the status extra tells
	                		// receivers which one.
	                		Intent broadcast = new Intent();
	                		broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
	                		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                		broadcast.putExtra(EXTRA_STATUS, status.name());
	                		broadcast.putExtra(EXTRA_FILENAME, filename);	// For reference
	                		sendBroadcast(broadcast);
	                	}
	                }
	                else {
                		setStatus(PlaylistStatus.ERROR_LOADING);
                		broadcastError(filename, null);
	                }

	            } else if (ACTION_EXPAND.equals(action)) {
	            	
	            	setStatus(PlaylistStatus.EXPANDING);
	            	
	            	final Playlist template = currentPlaylist;	// Local references maintain referent value throughout this scope
	            	if (template != null) {
		            	final String playlistId = template.getId();
		            	
		            	Playlist playlist = null;
		            	// All four array ids must be supplied, because with the default 0
		            	// getStringArray throws Resources.NotFoundException.
		            	final int filesResId			= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		            	final int titlesResId			= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		            	final int descriptionsResId		= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		            	final int trackTypesResId		= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		            	final String filename 			= intent.getStringExtra(EXTRA_FILENAME);
		            	// A null filename still passes this check when the boolean extra is true;
		            	// savePlaylist then rejects it and reports ERROR_SAVING.
		            	boolean saveAfterExpanding 		= !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		            	
		            	// Cancellation is checked before any expansion work, so the current
		            	// playlist is left unchanged.
		            	if (cancelled) {
		            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            		broadcastError(null, template.getId());
		            		return;
		            		
		            	}
		            	else if (template != null) {
		            		Resources resources = getResources();
			            	if (resources != null) {
			            		
			            		// A new expander for each request lets CANCEL and onDestroy reach
			            		// the one that is currently building.
			            		expander = new PlaylistExpander(template.getId(), template.getName());
			            		if (expander != null) {
			            			
			            			String[] files		= resources.getStringArray(filesResId);
			            			String[] titles		= resources.getStringArray(titlesResId);
			            			String[] descriptions	= resources.getStringArray(descriptionsResId);
			            			String[] trackTypes	= resources.getStringArray(trackTypesResId);
			            			
			            			// Description, title and modes are copied from the template,
			            			// tracks come from the four parallel arrays, and build returns
			            			// the new playlist.
			            			playlist = expander.setDescription(template.getDescription())
			            					.setTitle(template.getTitle())
			            					.setRepeatMode(template.getRepeatMode())
						            		.setPlaylistMode(template.getPlaylistMode())
						            		.addTracks(files, titles, descriptions, trackTypes)
						            		.build();
			                		
			            		}
			            	}
		            	}
		            	// Cancellation is checked before the result, so a playlist built after a
		            	// cancel is dropped.
		            	if ( (expander != null) && expander.isCancelled() ) {
		            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            		broadcastError(null, playlistId);
		            	}
		            	else if (playlist != null) {
		            		setStatus(PlaylistStatus.EXPANDED);
		            		
		            		if (playlist != null) {
			            		Intent broadcast = new Intent();
			            		broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
			            		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			            		currentPlaylist = playlist;
			            		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			            		sendBroadcast(broadcast);
		            		}
		            		
		            		// Saving runs after the EXPANDED broadcast on the same worker thread,
		            		// moving the status to SAVING and then to SAVED or ERROR_SAVING.
		            		if (saveAfterExpanding) {
		            			savePlaylist(playlist, filename);
		            		}
		            	}
		            	else {
		            		setStatus(PlaylistStatus.ERROR_EXPANDING);
		            		broadcastError(null, playlistId);
		            	}
	            	}
	            	else {
	            		setStatus(PlaylistStatus.ERROR_EXPANDING);
	            		broadcastError(null, null);
	            	}

	            } else if (ACTION_SAVE.equals(action)) {
	            	
	            	setStatus(PlaylistStatus.SAVING);
	            	
	            	final Playlist playlist = currentPlaylist;	// Local references maintain referent value throughout this scope
	            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	            	savePlaylist(playlist, filename);

	            } else if (ACTION_CANCEL.equals(action)) {
	            	
	            	// Cancellation is handled in onStartCommand()
	            }
	        }
	    }
	    
	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	    	if (intent != null) {
	    		String action = intent.getAction();
	    		if (ACTION_CANCEL.equals(action)) {
	    			// Runs on the main thread as the intent arrives, so it can interrupt work on
	    			// the worker thread; the CANCEL intent is still passed to super, which queues
	    			// it for onHandleIntent, where it does nothing.
	    			cancelled = true;
	    			if (fileStore != null) {
	    				fileStore.taskState = TaskState.CANCELLED;
	    			}
	    			if (expander != null) {
	    				expander.cancel();
	    			}
	    			// stopSelf without an id stops the service even with intents still queued, and
	    			// onDestroy then cancels whatever is running.
	    			stopSelf();
	    		}
	    	}
	    	return super.onStartCommand(intent, flags, startId);
	    }
		
	}
