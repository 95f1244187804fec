package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving
 * the Playlist object for the app. IntentService
 * creates a worker thread, then creates and destroys the
 * service as needed, using a worker queue. It destroys itself when
 * the worker queue is empty.
 * 
 * This class only maintains a single Playlist object in static
 * memory.
 */
public class Audio83614_PlaylistManager extends IntentService {


// Fields


	volatile private PlaylistFileStore storage;
	/**
	 * Written on the worker thread in onHandleIntent and read in onDestroy and onStartCommand on
	 * the main thread, so these fields are volatile.
	 */
	volatile private PlaylistExpander expander;
	volatile private boolean cancelled;
	/**
	 * Mirrors the value last written to SharedPreferences by setStatus; static helpers read the
	 * stored copy, not this field.
	 */
	volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Shared by every instance and by the activity's receivers; LOAD and EXPAND replace it on
	 * success, and EXPAND reads its stub from it.
	 */
	private static Playlist currentPlaylist;



// Constructors


	public Audio83614_PlaylistManager() {
		// The string names the IntentService worker thread.
		super("Audio83614_PlaylistManager");
	}


// "Getters" and "Setters"


	/*
	 * Returns the current playlist. At this time, there is only one
	 * single Playlist in memory.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	/**
	 * 
	 * Initialize the current playlist. At this time, there is only one
	 * single Playlist in memory.
	 * 
	 * @param playlist Playlist object or null
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}



// Methods


	/**
	 * Tries to read in cached Playlist from the file system.
	 * 
	 * Checks cached playlist against the specified maximum age to determine if it should be
	 * refreshed. If the maximum age is zero or less, the existing playlist is used,
	 * no matter how old.
	 * 
	 * @param filename Playlist file name
	 * @param maxAgeMillis maximum age of cached playlist in milliseconds
	 * @return Playlist object or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		// Stays null on stale, missing, cancelled or failed loads, which the caller reports as
		// PLAYLIST_NOT_LOADED or a cancel.
		Playlist playlist = null;

		// Reset playlist storage (in case of earlier processing)
		storage = new PlaylistFileStore();
		
		if (storage != null) {

			try {

				// Get current system time
				long currentTime = System.currentTimeMillis();

				// The time is taken before loading, so slow reads do not add to the computed age.
				storage.load(this, filename);


				// Check if old task was cancelled or interrupted
				// Do not save these over existing playlist data!
				if (storage.isCancelled() || storage.isFailed()) {

					// A failed load is marked here; a cancel is reported by the caller
					if (storage.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}


				// Loaded playlist is too old?
				// Return null to regenerate playlist data from resources data
				// If maxAge is not set, skip this check
				else if (maxAgeMillis > 0) {

					// Check the age of the cached playlist
					long playlistAge = currentTime - storage.timestamp;

					// Older than maximum age?
					if (playlistAge < 0 || playlistAge > maxAgeMillis) {

						// A negative age means the stored timestamp lies in the future, for
						// example after a clock change, and counts as stale too. With a maximum of
						// 86400000 ms, a file written 25 hours ago is stale.
						setStatus(PlaylistStatus.STALE);

						// Return null to recreate playlist from resource data
					}

					else {
						
						// Load playlist file if it is fresh
						playlist = storage.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				}

				else {

					// Load playlist file if it is fresh
					playlist = storage.getPlaylist(this);

					// Reached when maxAgeMillis is zero or negative, so any cached file is used
					// regardless of age.
					setStatus(PlaylistStatus.FRESH);
				}
			}
			catch (FileNotFoundException e) {
				// Internal file could not be found
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				// Any other read failure leaves playlist null and marks the load as failed.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}


	/**
	 * Reads current status directly from SharedPreferences
	 * 
	 * @param context Context object providing PlaylistManager application SharedPreferences
	 * @return current PlaylistStatus value
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		// Returned when nothing has been stored yet, for example on first run.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(
			"com.draralio.king.james.bible.free.Audio83614.PlaylistManager", MODE_PRIVATE);

		// Read status from disk
		if (prefs != null && prefs.contains("STATUS")) {

			// valueOf throws IllegalArgumentException if the stored name no longer matches a
			// PlaylistStatus constant.
			String statusString = prefs.getString("STATUS",
				PlaylistStatus.UNKNOWN.name());

			// Convert saved string to enum
			status = PlaylistStatus.valueOf(statusString);
		}

		return status;
	}


	/**
	 * Saves playlist to the given File in the internal data directory
	 * 
	 * @param filename: name of the file to save into
	 * @param playlist: Playlist object to save
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		// A null playlist, or a null or empty file name, skips saving and falls through to
		// ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			// Replacing storage here means a later cancel or onDestroy acts on this save task, not
			// on an earlier load.
			storage = new PlaylistFileStore(playlist);
			// Use the given playlist rather than the static one

			if (storage != null) {

				try {

					storage.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					// Broadcast message
					Intent broadcastIntent = new Intent();						
					broadcastIntent.setAction(
						"com.draralio.king.james.bible.free.Audio83614.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(broadcastIntent);

					// Returning here skips the error status and error broadcast below, which every
					// other path reaches.
					return;
				}
				catch (IOException e) {
					// Internal file could not be saved, or internal directory not found
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		// The file name may be null; broadcastError then leaves out the FILENAME extra.
		broadcastError(filename, null);
	}
	

	/**
	 * Sets status in memory and on disk
	 * 
	 * @param status PlaylistStatus value
	 */
	private void setStatus(PlaylistStatus status) {

		// Set before the disk write so the in-memory status is current even if the write fails.
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences(
			"com.draralio.king.james.bible.free.Audio83614.PlaylistManager", MODE_PRIVATE);

		// Save status to disk
		if (prefs != null) {
			
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus from another component sees the new
				// value at once; this runs on the worker thread.
				editor.commit();
			}
		}
	}


	/**
	 * Broadcast an error
	 * 
	 * @param filename name of file saved to or loaded from
	 * @param playlistId ID of playlist expanded
	 */
	private void broadcastError(String filename, String playlistId) {

		// Broadcast message
		Intent broadcastIntent = new Intent();						
		broadcastIntent.setAction(
			"com.draralio.king.james.bible.free.Audio83614.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the current status field, so callers must call setStatus before broadcastError.
		broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS",
			status.name());
		if (filename != null)
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		sendBroadcast(broadcastIntent);
	}
	

	/**
	 * Reads current status directly from SharedPreferences
	 * 
	 * @param context Context providing PlaylistManager application SharedPreferences
	 * @return true if this class is currently expanding playlist data, or false if not
	 */
	static boolean isExpanding(ContextWrapper context) {

		PlaylistStatus status = readStatus(context);

		// Based on the persisted status; a process killed mid-expand leaves EXPANDING stored until
		// the next setStatus.
		return status == PlaylistStatus.EXPANDING;
	}


	/**
	 * Reads current status directly from SharedPreferences
	 * 
	 * @param context Context providing PlaylistManager application SharedPreferences
	 * @return true if this class is currently loading or expanding playlist data, or false if not
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {

		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING);
	}


	/**
	 * Reads current status directly from SharedPreferences
	 * 
	 * @param context Context providing PlaylistManager application SharedPreferences
	 * @return true if playlist data is currently being saved or expanded, or false if not
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {

		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING);
	}


// Override Service Gateway OS Methods


	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onDestroy() {

		// Cancel a running storage task, unless the playlist is being saved
		if (status != PlaylistStatus.SAVING && storage != null &&
			(storage.isRunning() || storage.isPending())) {
			// A save in progress is left to finish so the file is not left half written.
			storage.taskState = TaskState.CANCELLED;
		}

		// Cancel a running expand task
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		// Calling the superclass last matches the pattern for onDestroy in Service.
		super.onDestroy();
	}


	/**
	 * Handles the LOAD, EXPAND, SAVE and CANCEL actions
	 * on the worker thread of the IntentService.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on a separate worker thread


		if (intent != null) {

			final String action = intent.getAction();

			Playlist playlist = null;
			

			/*
			 * LOAD action
			 * Load and deserialize an existing Playlist object
			 * from internal files.
			 * 
			 * Broadcasts whether the Playlist could be loaded.
			 */
			if ("com.draralio.king.james.bible.free.Audio83614.PlaylistManager.action.LOAD".equals(action)) {


				// Set busy flag
				setStatus(PlaylistStatus.LOADING);


				final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");

				// Defaults to 86400000 ms, which is 24 hours.
				final long maxAgeMillis = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
					86400000L);

				if (filename != null && !"".equals(filename)) {

					playlist = loadPlaylist(filename, maxAgeMillis);


					// Check if process was cancelled while reading
					// the playlist file
					if (cancelled || (storage != null && storage.isCancelled()) ||
						(expander != null && expander.isCancelled())) {

						// Set status
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						// Broadcast error message
						broadcastError(filename, null);
					}

					// Test if object deserialization succeeded
					else if (playlist != null) {

						// Broadcast message
						Intent broadcastIntent = new Intent();						
						broadcastIntent.setAction(
							"com.draralio.king.james.bible.free.Audio83614.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// The playlist travels through static memory; the broadcast carries only
						// the file name.
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
							filename);

						sendBroadcast(broadcastIntent);
					}

					// Playlist could not be loaded
					else {

						// Broadcast message
						Intent broadcastIntent = new Intent();						
						broadcastIntent.setAction(
							"com.draralio.king.james.bible.free.Audio83614.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);

						sendBroadcast(broadcastIntent);
					}
				}

				// No file name given
				else {

					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			

			/*
			 * EXPAND action
			 * Convert resource data into a ready-to-play Playlist object.
			 * 
			 * If the intent asks for it, the new Playlist is saved to
			 * the local file system afterwards.
			 * 
			 * The stub Playlist is taken from static memory.
			 */
			else if ("com.draralio.king.james.bible.free.Audio83614.PlaylistManager.action.EXPAND".equals(action)) {


				// Set busy flag
				setStatus(PlaylistStatus.EXPANDING);


				// Get stub playlist from static memory
				final Playlist stubPlaylist = currentPlaylist;

				if (stubPlaylist != null) {

					String playlistId = stubPlaylist.getId();

					Playlist newPlaylist = null;

					int filesResId;
					int titlesResId;
					int descriptionsResId;
					int trackTypesResId;
					String filename;
					boolean save;


					// Extract extras from incoming intent with appropriate defaults
					filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");

					// A null file name still passes this test, and savePlaylist then rejects it
					// with ERROR_SAVING.
					save = ((!"".equals(filename)) &&
						intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
						false));


					// Check if calling process has cancelled this service before expanding
					if (cancelled) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, stubPlaylist.getId());
						return;
					}

					// Extract Resources data and execute expand process
					else if (stubPlaylist != null) {

						Resources resources = getResources();

						if (resources != null) {

							//  Initialize expander
							expander = new PlaylistExpander(
								stubPlaylist.getId(), stubPlaylist.getName());

							if (expander != null) {

								// Load resources string arrays
								final String[] files = resources.
									getStringArray(filesResId);

								final String[] titles = resources.
									getStringArray(titlesResId);

								final String[] descriptions = resources.
									getStringArray(descriptionsResId);

								final String[] trackTypes = resources.
									getStringArray(trackTypesResId);

								// Expand the Playlist object
								newPlaylist = expander.
									setFolder(stubPlaylist.getFolder()).
									setPlaylistMode(stubPlaylist.getPlaylistMode()).
									setRepeatMode(stubPlaylist.getRepeatMode()).
									setCurrentIndex(stubPlaylist.getCurrentIndex()).
									addTracks(files, titles, descriptions, trackTypes).
									build();

							}
						}
					}


					// Test for errors in processing
					if ((expander != null && expander.isCancelled())) {

						// Set status
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (newPlaylist != null) {


						// Set status
						setStatus(PlaylistStatus.EXPANDED);

						// Broadcast message; the playlist itself is kept in static memory
						Intent broadcastIntent = new Intent();						
						broadcastIntent.setAction(
							"com.draralio.king.james.bible.free.Audio83614.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before sendBroadcast so receivers reading getCurrentPlaylist see the
						// new playlist.
						currentPlaylist = newPlaylist;
						broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());

						sendBroadcast(broadcastIntent);


						if (save) {
							// Saving changes the status to SAVING, then SAVED or ERROR_SAVING,
							// after EXPANDED was broadcast.
							savePlaylist(newPlaylist, filename);
						}
					}

					// No playlist could be created
					else {
						
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}

				// No stub playlist in static memory
				else {

					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			}

			/*
			 * SAVE action
			 * Save Playlist object to local file system
			 * 
			 * Only save the static Playlist object
			 */
			else if ("com.draralio.king.james.bible.free.Audio83614.PlaylistManager.action.SAVE".equals(action)) {

				// Set busy flag
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");

				// Saves the static playlist, so it must have been loaded or expanded first.
				savePlaylist(currentPlaylist, filename);
			}

			/*
			 * CANCEL action
			 */
			else if ("com.draralio.king.james.bible.free.Audio83614.PlaylistManager.action.CANCEL".equals(action)) {

				// Cancelling is handled in onStartCommand()
			}
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {

			final String action = intent.getAction();

			if ("com.draralio.king.james.bible.free.Audio83614.PlaylistManager.action.CANCEL".equals(action)) {

				// Handled here rather than in onHandleIntent because that queue runs intents one
				// at a time; a CANCEL queued behind a long load would not run until the load
				// ended.
				cancelled = true;

				// Cancel asynchronous tasks
				if (storage != null) {
					storage.taskState = TaskState.CANCELLED;
				}

				// Cancel asynchronous tasks
				if (expander != null) {
					expander.cancel();
				}

				// Destroy self
				stopSelf();
			}
		}

		// The superclass call still queues CANCEL, which then reaches the empty branch in
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}	

}
