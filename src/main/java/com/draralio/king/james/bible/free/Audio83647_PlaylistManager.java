/*
 * Runs playlist loading, expansion and saving on a worker thread and reports each outcome by
 * broadcast. onHandleIntent dispatches LOAD, EXPAND and SAVE. LOAD goes through loadPlaylist,
 * which reads a PlaylistFileStore and sorts the file into fresh, stale, missing or failed. EXPAND
 * builds a full playlist from the current one plus four string-array resources through
 * PlaylistExpander, and can then save it. Results pass to receivers through the static
 * currentPlaylist, which is set before the matching broadcast; each status change goes through
 * setStatus, which also persists it for the static readStatus helpers.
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

public class Audio83647_PlaylistManager extends IntentService {

	/**
	 * Set by onStartCommand on the main thread and read by onHandleIntent on the worker thread,
	 * hence volatile. It is never reset, so once a cancel arrives, each later LOAD or EXPAND
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status passed to setStatus; broadcastError and the NOT_LOADED
	 * broadcast send its name as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Replaced on each load or save and each expand; volatile because onStartCommand and onDestroy
	 * cancel whichever objects are current from the main thread.
	 */
	private volatile PlaylistFileStore fileStore;
	private volatile PlaylistExpander expander;

	/**
	 * Static hand-off between this service and its receivers: it is written before a LOADED or
	 * EXPANDED broadcast and read on receipt, and EXPAND reads it as its skeleton. It is neither
	 * volatile nor synchronized.
	 */
	private static Playlist currentPlaylist;
	
	public static final String ACTION_PREFIX = 
		"com.draralio.king.james.bible.free.Audio83647.PlaylistManager.action.";

	public static final String BROADCAST_PREFIX =
		"com.draralio.king.james.bible.free.Audio83647.PlaylistManager.broadcast.";
	
	public static final String EXTRA_PREFIX =
		"com.draralio.king.james.bible.free.PlaylistManager.extra.";

	public static final String ACTION_LOAD = 
		ACTION_PREFIX + "LOAD";
	
	public static final String ACTION_SAVE = 
		ACTION_PREFIX + "SAVE";
	
	public static final String ACTION_EXPAND = 
		ACTION_PREFIX + "EXPAND";
	
	public static final String ACTION_CANCEL = 
		ACTION_PREFIX + "CANCEL";
	
	public static final String BROADCAST_PLAYLIST_LOADED = 
		BROADCAST_PREFIX + "PLAYLIST_LOADED";
	
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
		BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	
	public static final String BROADCAST_PLAYLIST_SAVED = 
		BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
		BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	
	public static final String BROADCAST_ERROR = 
		BROADCAST_PREFIX + "ERROR";

	public static final String EXTRA_FILENAME = 
		EXTRA_PREFIX + "FILENAME";

	public static final String EXTRA_MAX_AGE_MILLIS = 
		EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	public static final String EXTRA_FILES_RES_ID = 
		EXTRA_PREFIX + "FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = 
		EXTRA_PREFIX + "TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = 
		EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = 
		EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
		EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_STATUS = 
		EXTRA_PREFIX + "STATUS";
	
	public static final String EXTRA_PLAYLIST_ID = 
		EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; the default maximum age for LOAD when the intent
	 * carries no EXTRA_MAX_AGE_MILLIS.
	 */
	private static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000; // 1 day
	
	public Audio83647_PlaylistManager() {
		super("Audio83647_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return Audio83647_PlaylistManager.currentPlaylist;
	}
	
	/**
	 * Returns the full playlist only when the file loads, is neither cancelled nor failed, and is
	 * not stale; otherwise it returns null and leaves the reason in status. On a cancelled,
	 * unfailed load, status stays as the caller set it, and the caller detects the cancel through
	 * fileStore.isCancelled().
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist newPlaylist = null;
		
		// Initialize the file storage object
		fileStore = new PlaylistFileStore();
		
		if (fileStore != null) {
			try { 
				// The time is taken before the load so that the time spent reading the file does
				// not count toward the playlist's age.
				long currentTimeMillis = System.currentTimeMillis();

				// Load playlist metadata to check playlist age
				fileStore.load(this, filename);
				
				// Only the metadata has been read at this point; the full playlist is fetched
				// below only after it passes the age check.
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					// Calculate age of loaded playlist
					long playlistAgeMillis = currentTimeMillis - fileStore.timestamp;
					
					// A maxAgeMillis of zero or less disables the age check. With the one-day
					// default, a timestamp 90,000,000 ms old gives an age above 86,400,000, so the
					// result is STALE and null. A negative age means the timestamp lies in the
					// future, and it is also treated as stale.
					if (maxAgeMillis > 0 && 
						(playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis)) {

						setStatus(PlaylistStatus.STALE);
					}
					else {
						// Load complete playlist
						newPlaylist = fileStore.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return newPlaylist;
	}

	/**
	 * Reads the status that setStatus persisted, so components without a reference to the service
	 * can query it. It returns UNKNOWN when the key is absent; Enum.valueOf throws if the stored
	 * string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus loadedStatus = PlaylistStatus.UNKNOWN;
		
		// This preference file name must match the one in setStatus, or the two methods would read
		// and write different stores.
		SharedPreferences playlistManagerPrefs = contextWrapper.getSharedPreferences("com.draralio.king.james.bible.free.Audio83647.PlaylistManager", Context.MODE_PRIVATE);
		if (playlistManagerPrefs != null && playlistManagerPrefs.contains("STATUS")) {
			loadedStatus = PlaylistStatus.valueOf(playlistManagerPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return loadedStatus;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio83647_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	/**
	 * A null playlist or a null or empty filename ends at ERROR_SAVING with an error broadcast,
	 * and no file is touched. PLAYLIST_SAVED is sent only after save returns without an
	 * IOException.
	 */
	private void savePlaylist(Playlist savePlaylist, String filename) {
		if (savePlaylist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);

			// Initialize the file storage object
			fileStore = new PlaylistFileStore(savePlaylist);
		
			if (fileStore != null) {
				try {
					fileStore.save(this, filename);
				
					setStatus(PlaylistStatus.SAVED);
					
					Intent theintent = new Intent();
			        theintent.setAction(BROADCAST_PLAYLIST_SAVED);
			        theintent.addCategory(Intent.CATEGORY_DEFAULT);
			        theintent.putExtra(EXTRA_FILENAME, filename);
			        sendBroadcast(theintent);
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * commit() writes synchronously, so the persisted status is in place before any broadcast that
	 * follows this call, and readStatus callers see it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;

		SharedPreferences playlistManagerPrefs = getSharedPreferences("com.draralio.king.james.bible.free.Audio83647.PlaylistManager", Context.MODE_PRIVATE);
		if (playlistManagerPrefs != null) {
			SharedPreferences.Editor token_editor = playlistManagerPrefs.edit();
			if (token_editor != null) {
				token_editor.putString("STATUS", newStatus.name());
				token_editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status name so receivers can tell which stage failed; the filename and
	 * playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent theintent = new Intent();
        theintent.setAction(BROADCAST_ERROR);
        theintent.addCategory(Intent.CATEGORY_DEFAULT);
        theintent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {	theintent.putExtra(EXTRA_FILENAME, filename); }
        if (playlistId != null) { theintent.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
        sendBroadcast(theintent);
	}
	
	/**
	 * These helpers read the persisted status, not the instance field, so they work from any
	 * ContextWrapper, including when no service instance exists.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = readStatus(contextWrapper);
		return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = readStatus(contextWrapper);
		return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// If not in the process of saving, cancel file operation if in process.
		if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
			fileStore.taskState = TaskState.CANCELLED;
		}
		
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/*
	 * Process an intent received by the Service via startService
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent has no action to dispatch, so it is ignored.
		if (intent == null) { 
			return; 
		}

		final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			// Attempt loading of playlist file from storage
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing max-age extra falls back to one day.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, MILLISECS_PER_DAY);
			
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			else {
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);

				// Cancellation can show up in three places: the service flag, the file store's
				// task state, or an expander left from an earlier EXPAND. Any one of them turns
				// the load into CANCELLED_LOADING.
				boolean fileStoreCancelled = fileStore != null && fileStore.isCancelled();
				boolean expanderCancelled = expander != null && expander.isCancelled();
				
				if (cancelled || fileStoreCancelled || expanderCancelled) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else {
					if (playlist != null) {
						// Send loaded playlist
						if (playlist != null) {
							Intent theintent = new Intent();
					        theintent.setAction(BROADCAST_PLAYLIST_LOADED);
					        theintent.addCategory(Intent.CATEGORY_DEFAULT);
					        // The static playlist is assigned before sendBroadcast so a receiver
					        // that calls getCurrentPlaylist on receipt sees the new playlist.
					        Audio83647_PlaylistManager.currentPlaylist = playlist;
					        theintent.putExtra(EXTRA_FILENAME, filename);
					        sendBroadcast(theintent);
						}
					}
					else {
						// Sent with the status loadPlaylist recorded, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can react; the activity's receiver responds
						// by expanding.
						Intent theintent = new Intent();
				        theintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				        theintent.addCategory(Intent.CATEGORY_DEFAULT);
				        theintent.putExtra(EXTRA_STATUS, status.name());
				        theintent.putExtra(EXTRA_FILENAME, filename);
				        sendBroadcast(theintent);
					}
				}
			}
		} 
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			// EXPAND needs a skeleton already held in the static field, placed there by an earlier
			// LOAD or by setCurrentPlaylist; without one it ends at ERROR_EXPANDING with no ids.
			Playlist skeletonPlaylist = getCurrentPlaylist();
			
			// Attempt expanding loaded playlist 'skeleton' with track data
			if (skeletonPlaylist != null) {
				String playlistId = skeletonPlaylist.getId();

				Playlist expandedPlaylist = null;
				
				// Each id must name a string-array resource; the four arrays are handed together
				// to addTracks.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename forces saveAfterExpand to false. A null filename does not, but
				// savePlaylist then rejects it with ERROR_SAVING after the EXPANDED broadcast.
				boolean saveAfterExpand = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// A cancel that arrived before expansion started skips reading resources entirely.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, skeletonPlaylist.getId());
					return;
				}
				else if (skeletonPlaylist != null) {
				
					Resources resources = getResources();
					if (resources != null) {
						expander = new PlaylistExpander(skeletonPlaylist.getId(), skeletonPlaylist.getName());

						if (expander != null) {
							String[] trackFiles = resources.getStringArray(filesResId);
							String[] trackTitles = resources.getStringArray(titlesResId);
							String[] trackDescrs = resources.getStringArray(descrsResId);
							String[] trackTypes = resources.getStringArray(typesResId);

							expandedPlaylist = expander
									.setTitle(skeletonPlaylist.getTitle())
									.setRepeatMode(skeletonPlaylist.getRepeatMode())
									.setPlaylistMode(skeletonPlaylist.getPlaylistMode())
									.setDescription(skeletonPlaylist.getDescription())
									.addTracks(trackFiles, trackTitles, trackDescrs, trackTypes)
									.build();
						}
					}
				}
					
				// The expander's cancel flag is checked before its result, so a cancelled build is
				// reported as CANCELLED_EXPANDING even if build() returned a playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (expandedPlaylist != null) {
					// Status is EXPANDED when the broadcast goes out; a following save moves it on
					// to SAVING and then SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					
					// Send expanded playlist
					if (expandedPlaylist != null) {
						
						Intent theintent = new Intent();
				        theintent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				        theintent.addCategory(Intent.CATEGORY_DEFAULT);
				        
				        // Same hand-off as in LOAD: the field is set before the broadcast that
				        // tells receivers to read it.
				        Audio83647_PlaylistManager.currentPlaylist = expandedPlaylist;
				        theintent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
				        sendBroadcast(theintent);
					}
					
					// Save the newly expanded playlist
					if (saveAfterExpand) {
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else {
				// With no skeleton there is no playlist id to report, so both extras are left out.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again itself, and replaces it with ERROR_SAVING when there
			// is no current playlist or filename.
			setStatus(PlaylistStatus.SAVING);
			
			savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Do nothing 
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect while the worker thread is busy. Routed through onHandleIntent, it would wait
		// behind the running operation.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (fileStore != null) {
				fileStore.taskState = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stop the service, after any startService intents have been handled. (i.e. does not flush awaiting intents)
			stopSelf();
		}
		
		// The cancel intent is still queued, and on the worker thread it reaches the empty
		// ACTION_CANCEL branch.
		return super.onStartCommand(intent, flags, startId);
	}

}
