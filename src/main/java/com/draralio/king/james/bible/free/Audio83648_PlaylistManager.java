package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving {@link Playlist}s in
 * a background thread. Requests are made through Intents, and the results are
 * returned via a Broadcast.
 * 
 * Only the current playlist is cached in memory.
 * 
 * Helper methods from other service can check the state of the manager using
 * {@link #getStatus(ContextWrapper)}, about whether playlists are loading or saving.
 * 
 */
public class Audio83648_PlaylistManager extends IntentService
{
	/**
	 * Actions for Intents.
	 */
	private static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83648.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83648.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83648.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83648.PlaylistManager.action.CANCEL";
	
	/**
	 * Extras for Intents.
	 */
	private static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
	
	/**
	 * Broadcasts for Broadcast Intents.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83648.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83648.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83648.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83648.PlaylistManager.broadcast.ERROR";
	
	/**
	 * The currently loaded playlist.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * An instance of the playlist loader, so that we can cancel if needed.
	 */
	private volatile PlaylistFileStore loader;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled = false;
	
	/**
	 * The current status of the service -- whether it is performing any operation (LOADING,
	 * EXPANDING, or SAVING) and whether the playlist is in its default state (UNKNOWN) or 
	 * has been modified from the default state (EXPANDED) or saved (SAVED).
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Gets the current playlist.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Loads a playlist from the given file.
	 * 
	 * @param filename
	 * @param max_age_millisecs (maximum age of the playlist in milliseconds).
	 * @return the playlist, or null if it could not be loaded.
	 */
	private Playlist loadPlaylist(String filename, long max_age_millisecs)
	{
		Playlist thePlaylist = null;
		
		try
		{
			loader = new PlaylistFileStore();
			
			if (loader != null)
			{
				// The time is taken before loading, so the age measures from the start of the load
				// rather than its end.
				long file_create_millisecs = System.currentTimeMillis();
				loader.load(this, filename);

				// A cancelled load leaves the status at LOADING and returns null.
				if (!loader.isCancelled() && !loader.isFailed())
				{
					// A timestamp later than the clock gives a negative age, which is treated as
					// stale unless max age is zero or less.
					long file_age_millisecs = file_create_millisecs - loader.timestamp;
					
					// Zero or a negative max age disables the age check. Example: max 86400000
					// with a file 90000000 ms old is STALE and returns null.
					if ((max_age_millisecs <= 0) || ((file_age_millisecs >= 0) && (file_age_millisecs <= max_age_millisecs)))
					{
						thePlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		catch (FileNotFoundException e) 
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return thePlaylist;
	}
	
	/**
	 * Gets the current status of the playlist manager service.
	 * 
	 * @return one of the PlaylistStatus enum values.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// This preference file name must match the one in setStatus, or readers see only UNKNOWN.
		SharedPreferences prefs = context.getSharedPreferences("com.draralio.king.james.bible.free.Audio83648.PlaylistManager", Context.MODE_PRIVATE);
		
		if ((prefs != null) && prefs.contains("STATUS"))
		{
			// valueOf throws if the stored name is not a current PlaylistStatus constant, so
			// renaming a constant breaks persisted values.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * Sets the current playlist.
	 * @param playlist
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves a playlist to storage.
	 * 
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean success = false;
		
		// Null or empty playlist or filename skips the save and falls through to the ERROR_SAVING
		// path below.
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			loader = new PlaylistFileStore(playlist);
			
			if (loader != null)
			{
				try 
				{
					loader.save(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);
					
					// Broadcast that the playlist was saved
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		// Reached both when the inputs are invalid and when save throws; the error broadcast
		// carries the filename, which may be null.
		if (!success)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Sets the status to one of the enumerated PlaylistStatus types. To make this persistent, we use a 
	 * SharedPreferences to store the value associated with the default key. The activity
	 * can check the value of the SharedPreferences at any time.
	 * 
	 * @param newstatus
	 */
	private void setStatus(PlaylistStatus newstatus)
	{
		status = newstatus;
		
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.Audio83648.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit writes synchronously so getStatus in another component sees the new value
				// immediately; this runs on the worker thread.
				editor.commit();
			}
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// Cancel any ongoing task
		if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning()))
		{
			loader.taskState = TaskState.CANCELLED;
		}
		
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		
		// Super destroy
		super.onDestroy();
	}
	
	/**
	 * Creates the service, naming its worker thread.
	 */
	public Audio83648_PlaylistManager()
	{
		super("Audio83648_PlaylistManager");
	}
	
	/**
	 * Broadcasts that a particular action had an error.
	 * 
	 * @param filename
	 * @param playlist_id
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status must be set before this call, since it is what receivers read to tell which
		// action failed.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlist_id != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Returns whether the service is currently expanding a playlist.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Checks if the playlist manager service is currently loading or expanding a playlist.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading here and also as saving in isSaving, because an expand may
		// end with a save.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * Returns whether the service is currently saving or expanding a playlist.
	 */
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) // Load a playlist from a file
			{
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default max age is one day: 86400000 ms = 24 * 60 * 60 * 1000.
				long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if ((filename != null) && !"".equals(filename))
				{
					Playlist thePlaylist = loadPlaylist(filename, max_age_millisecs);
					
					// The cancelled flag is set on the main thread in onStartCommand while this
					// runs on the worker thread, which is why these fields are volatile.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (thePlaylist != null)
					{
						if (thePlaylist != null)
						{
							// Broadcast that the action succeeded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The cache is set before sending, because receivers read it through
							// getCurrentPlaylist rather than from the intent.
							currentPlaylist = thePlaylist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// Broadcast that the action failed
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// status here is the value loadPlaylist left, such as NOT_FOUND or STALE,
						// letting receivers tell the cause.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) // Expand the current playlist, optionally saving it afterwards
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist thePlaylist = currentPlaylist;
				
				if (thePlaylist != null)
				{
					String playlist_id = thePlaylist.getId();
					int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					boolean save_after_expanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist newPlaylist = null;
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, thePlaylist.getId());
						return;
					}
					else if (thePlaylist != null)
					{
						Resources res = getResources();
						
						if (res != null)
						{
							expander = new PlaylistExpander(thePlaylist.getId(), thePlaylist.getTitle());
		
							if (expander != null)
							{
								// A missing resource id defaults to 0, which getStringArray
								// rejects by throwing Resources.NotFoundException.
								String[] files = res.getStringArray(files_res_id);
								String[] titles = res.getStringArray(titles_res_id);
								String[] descriptions = res.getStringArray(descriptions_res_id);
								String[] track_types = res.getStringArray(track_types_res_id);
					
								newPlaylist = expander.setDescription(thePlaylist.getDescription())
										.setRepeatMode(thePlaylist.getRepeatMode())
										.setPlaylistMode(thePlaylist.getPlaylistMode()  )
										.setCurrentIndex(thePlaylist.getCurrentIndex())
										.addTracks(files, titles, descriptions, track_types)
										.build();
							}
						}
					}
					
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					}
					else if (newPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (newPlaylist != null)
						{
							// Broadcast that the action succeeded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replace the cache before broadcasting, for the same reason as after
							// a load.
							currentPlaylist = newPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						if (save_after_expanding)
						{
							// Saving runs only after the expanded broadcast, so the receiver sees
							// EXPANDED before any SAVING status.
							savePlaylist(newPlaylist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) // Save a playlist that has already been loaded to memory
			{
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) // Cancelling is handled in onStartCommand
			{
				
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// If we sent an intent with the CANCEL action, cancel anything
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
		{
			// onStartCommand runs on the main thread before the intent is queued, so cancel takes
			// effect while a queued job is still running.
			cancelled = true;
				
			if (loader != null)
			{
				loader.taskState = TaskState.CANCELLED;
			}
			
			if (expander != null)
			{
				expander.cancel();
			}
			
			// stopSelf triggers onDestroy, which cancels the loader and expander again.
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
}
