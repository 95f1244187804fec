/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, chosen
 * by the intent's action, and reports each outcome by sending a broadcast. The last loaded or
 * expanded playlist is kept in a static field that clients read through getCurrentPlaylist. The
 * task status is held in a field and also committed to private shared preferences, so other
 * components can query it through readStatus and the is* helpers. A cancel request is handled as
 * it arrives in onStartCommand, by marking the running file store or expander cancelled;
 * onHandleIntent checks those marks after the work returns.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83625_PlaylistManager extends IntentService
{
	// Statics
	//--------

	/*
	 * Broadcast action names
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Error broadcasts carry EXTRA_STATUS and, when known, EXTRA_FILENAME or EXTRA_PLAYLIST_ID.
	 */
	public static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.ERROR";
	
	/*
	 * Intent action names
	 */
	public static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83625.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83625.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83625.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83625.PlaylistManager.action.EXPAND";
	
	/*
	 * Intent "Extras" names
	 */
	public static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; // A context-relative resource ID
	public static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID"; // A context-relative resource ID
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
	public static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID" ; // A context-relative resource ID
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID" ; // A context-relative resource ID
	/**
	 * Defaults to 86400000 ms, one day, when absent; a value of zero or below accepts a stored
	 * playlist of any age.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";

	/*
	 * Constants
	 */
	public static final String PLAYLIST_MANAGER = "com.draralio.king.james.bible.free.Audio83625.PlaylistManager";
	
	
	// Members
	//--------

	// The playlist most recently loaded or expanded, shared with the service's clients
	private static Playlist currentPlaylist;
	
	// Task state; read by onStartCommand() and onDestroy() while onHandleIntent() runs on the worker thread
	private volatile PlaylistFileStore playlistStore;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only onStartCommand writes this, setting it true, so it stays true for the life of this
	 * service instance.
	 */
	private volatile boolean cancelled;

	
	
	// Static Method callers
	//----------------------
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * Reads the status that setStatus last committed, returning UNKNOWN when none was stored;
	 * valueOf throws if the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(Audio83625_PlaylistManager.PLAYLIST_MANAGER, ContextWrapper.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
        	playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts both here and in isSaving, so during an expand both methods return true.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Replaces the shared playlist that a later ACTION_EXPAND or ACTION_SAVE request works on.
	 */
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	
	
	
	// ----------
	// Life Cycle
	// ----------

	public Audio83625_PlaylistManager() {
		// The name labels the worker thread that IntentService creates.
		super("Audio83625_PlaylistManager");
	}
	
	@Override
	public void onCreate() { super.onCreate(); }
	
	@Override
	public void onDestroy() {
		// A running save is left to finish
		if (status != PlaylistStatus.SAVING) {
			// The store is marked cancelled only while pending or running; the load path checks
			// that mark after load returns.
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
				playlistStore.taskState = TaskState.CANCELLED;
		}
		// The expander is cancelled whatever the status, even during a save.
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so a cancel takes effect while onHandleIntent
		// may still be busy with an earlier intent.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Cancel the running task from the calling thread, before the intent is queued
				cancelled = true;
				if (playlistStore != null)
					playlistStore.taskState = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// stopSelf without a start ID stops the service, which leads to onDestroy.
				stopSelf();
			}
		}
        // super queues the intent for onHandleIntent on the worker thread; a cancel intent reaches
        // it too and does nothing there.
        return super.onStartCommand(intent, flags, startId);
	}
	
	// Note: onHandleIntent( ) runs in a "worker" (background) thread, so we don't need to block. 
	// A cancel reports CANCELLED_LOADING or CANCELLED_EXPANDING as status.
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		
        Playlist playlist;
        final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
			// Example: with no extra, a playlist stored 90000000 ms ago exceeds 86400000, so it is
			// reported STALE and no playlist is returned.
			final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day
			// A null or empty name ends with ERROR_LOADING and an error broadcast that has no
			// filename extra when the name is null.
			if (playlistFilename == null || "".equals(playlistFilename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(playlistFilename, null);
			} else { // filename OK
				playlist = loadPlaylist(playlistFilename, maxAgeMilliseconds);
				// A cancel wins over a result: even a non-null playlist is discarded and reported
				// as CANCELLED_LOADING.
				if (this.cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
			        setStatus(PlaylistStatus.CANCELLED_LOADING);
			        // notify
					broadcastError(playlistFilename, null);
				} else if (playlist != null) {
					if (playlist != null) {
	                    // Fire when the playlist is loaded
		                Intent broadcastIntent = new Intent();
		    	        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		    	        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); // needed to receive implicit intents
		    			// Stored before sending, so receivers that call getCurrentPlaylist on the
		    			// broadcast see the new playlist.
		    			currentPlaylist = playlist;
		    			broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
		    			sendBroadcast(broadcastIntent);
					}
				} else {
					// Notify the requestor that the playlist couldn't be loaded
	                Intent broadcastIntent = new Intent();
	                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                // The status here is what loadPlaylist left: STALE, NOT_FOUND or
	                // ERROR_LOADING, or FRESH when the store yielded no playlist.
	                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	                broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
	                sendBroadcast(broadcastIntent);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			playlist = currentPlaylist; // save local reference until completion, cancellation, or failure
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError( null, null);
			} else {
				final String playlistId = playlist.getId(); 
				// A missing resource ID extra defaults to 0, which getStringArray rejects with
				// Resources.NotFoundException.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag set and a filename other than the empty string; a null
				// filename passes this test and savePlaylist later rejects it with ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 
				// Only the cancel flag is checked before the work starts; a cancel that lands
				// during the build is caught by the expander check below.
				if (this.cancelled) {
			        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			        playlist = null;
					broadcastError( null, playlistId);
					return;
				} else if (playlist != null) {
					Resources r = getResources();
					if (r != null) {
						// Kept in the field so onStartCommand and onDestroy can cancel it in the
						// middle of the build.
						expander = new PlaylistExpander(playlist.getId(), playlist.getName());
						if (expander != null) {
							final String[] files = r.getStringArray(filesResId);
							final String[] titles = r.getStringArray(titlesResId);
							final String[] descriptions = r.getStringArray(descriptionsResId);
							final String[] trackTypes = r.getStringArray(trackTypesResId);
							// Copies folder, description and both modes from the current playlist
							// and adds the four parallel resource arrays as tracks; the built
							// result replaces the local playlist.
							playlist = expander.
				                setFolder(playlist.getFolder()).
				                setDescription(playlist.getDescription()).
				                setRepeatMode(playlist.getRepeatMode()).
				                setPlaylistMode(playlist.getPlaylistMode()).
				                addTracks(files, titles, descriptions, trackTypes).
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
				// Cancellation is tested before the result, so a playlist built before the cancel
				// landed is still dropped.
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError( null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
									
					// Now notify interested parties EXPANDING successfully completed
					if (playlist != null) {
		                Intent broadcastIntent = new Intent();
		    	        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		    	        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    			// Published before the broadcast, as in the load path.
		    			currentPlaylist = playlist;
		    	        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
		    	        this.sendBroadcast(broadcastIntent);
					}
					// The save runs on this same worker thread after the expanded broadcast and
					// sends its own saved or error broadcast.
					if (saveAfterExpanding)
						savePlaylist(playlist, playlistFilename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError( null, playlistId);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			// Saves whatever currentPlaylist holds; a null playlist or filename ends with
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(currentPlaylist, playlistFilename); // this will set the ERROR_SAVING status on error
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand()
		}
	}
	


	// Helpers
	//--------
	
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		long timestamp;
		// Each load replaces the field with a new store, so a cancel targets the store of the
		// current load.
		playlistStore = new PlaylistFileStore();
		if (playlistStore != null) {
			try {
				// Captured before the load, so the age is measured from when the request began.
				long currentTimeOnEntry = System.currentTimeMillis();
				playlistStore.load(this, playlistFilename);
				// Status is left as LOADING when the open was cancelled, and null is
				// returned.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// Age of the stored playlist; a non-positive maximum age accepts any age
					timestamp = (currentTimeOnEntry - playlistStore.timestamp);					
					// Example: with a maximum of 86400000 and a store written 3600000 ms before
					// entry, the age is 3600000, so the playlist is read and marked FRESH; a store
					// timestamp later than entry gives a negative age and STALE.
					if (maxAgeMilliseconds <= 0 || (timestamp >= 0 && timestamp <= maxAgeMilliseconds)) {
						playlist = playlistStore.getPlaylist(this); 
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException x) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	// Save an expanded playlist so we don't have to create it again.
	private void savePlaylist(Playlist playlist, String filename) {
		final String playlistFilename = filename;
		if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the field lets onDestroy see this store, but onDestroy skips cancelling it
			// while the status is SAVING.
			playlistStore = new PlaylistFileStore(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, playlistFilename);
					// Reached only when save returns without throwing; the store's task state is
					// not checked here.
					setStatus(PlaylistStatus.SAVED);
					// Fire when the playlist is saved successfully
			        Intent localIntent = new Intent();
			        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        localIntent.putExtra(EXTRA_FILENAME, playlistFilename);
	    	        sendBroadcast(localIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(playlistFilename, null);
				}
			}
		}
	}
	
	// Keeps the status in memory and in the shared preferences
	private void setStatus(PlaylistStatus playlistStatus) {
		this.status = playlistStatus;
        SharedPreferences prefs = getSharedPreferences(Audio83625_PlaylistManager.PLAYLIST_MANAGER, ContextWrapper.MODE_PRIVATE); 
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putString("STATUS", playlistStatus.name());
        		// commit writes synchronously, so the new value is stored before setStatus
        		// returns.
        		editor.commit();
        	}
        }
	}
	
	private void broadcastError(String playlistFilename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Takes the status from the field, so each caller sets the status first.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null) {
			localIntent.putExtra(EXTRA_FILENAME, playlistFilename);
		}
        if (playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
        sendBroadcast(localIntent);
	}
}
