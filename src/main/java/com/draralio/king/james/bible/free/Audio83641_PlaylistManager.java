/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the job from the intent's action and reporting each outcome as a broadcast. Jobs hand
 * playlists to each other through the static currentPlaylist: LOAD and EXPAND write it, and EXPAND
 * and SAVE read it, so those two act on whatever an earlier request left there. Each stage records
 * a PlaylistStatus both in a field and in shared preferences, so other components can poll
 * progress through the static queries with only a context. A CANCEL intent is handled in
 * onStartCommand, which flags the service and cancels the file store or expander in use.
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
 * Helper service that handles loading, saving and expanding playlists
 */
public class Audio83641_PlaylistManager extends IntentService
{
	/**
	 * Shared between the worker thread and the receivers that call getCurrentPlaylist. It holds
	 * the last loaded or expanded playlist, and the failure and cancel paths shown leave it
	 * unchanged.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Mirrors the last value passed to setStatus. broadcastError and the not-loaded broadcast send
	 * its name, so it must be set before those intents are built. It is volatile because onDestroy
	 * reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The current file store and expander are kept in volatile fields so that onStartCommand and
     * onDestroy, on the main thread, can cancel whichever job the worker is running.
     */
    private volatile PlaylistFileStore playlistFile;
    private volatile PlaylistExpander expander;

	/**
	 * Set only by a CANCEL intent in onStartCommand. LOAD checks it after its work and EXPAND
	 * checks it before building, and each reports a cancelled result.
	 */
	private volatile boolean cancelled;
	
	
	public Audio83641_PlaylistManager()
	{
		// The name is passed to IntentService, which uses it for its worker thread.
		super("Audio83641_PlaylistManager");
	}


	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

    /**
     * 
     * @return Returns true if a playlist is currently being expanded.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (getStoredStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * 
     * @return Returns true if a playlist is currently being loaded or expanded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * 
     * @return Returns true if a playlist is currently being saved or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    /**
     * Get the persisted status
     * @return The status the last time it was set
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context)
    {
        PlaylistStatus lastStatus = PlaylistStatus.UNKNOWN;

        // This is the same preferences file and key that setStatus writes, so a status written by
        // the service is visible here to any component holding a context.
        SharedPreferences preferences = context.getSharedPreferences("com.draralio.king.james.bible.free.Audio83641.PlaylistManager", MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
        {
            String value = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // The stored string must be an exact PlaylistStatus constant name, because
            // Enum.valueOf throws IllegalArgumentException for anything else. With no STATUS key
            // the result stays UNKNOWN.
            lastStatus = PlaylistStatus.valueOf(value);
        }

        return lastStatus;
    }


    /**
     * Store the status
     * @param status The status
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        
        SharedPreferences preferences = getSharedPreferences("com.draralio.king.james.bible.free.Audio83641.PlaylistManager", MODE_PRIVATE);
        if (preferences != null)
        {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the new status is persisted before the caller
                // sends any broadcast, and a receiver that queries getStoredStatus sees it.
                editor.commit();
            }
        }
    }

	/**
	 * Broadcast a message that an error has occurred
	 * @param filename Filename
	 * @param playlistId The playlist ID being worked on
	 */
	private void broadcastError(String filename, String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status field is sent as it is, so callers set the failure status first. Receivers
		// switch on this name.
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

	/**
	 * Load a playlist file
	 * @param filename Playlist filename
     * @param maximumAgeMillisecs Maximum age of the playlist before it is considered stale and re-expanded
	 */
	private Playlist loadPlaylist(String filename, long maximumAgeMillisecs)
	{
		Playlist playlist = null;
		
		playlistFile = new PlaylistFileStore();
		if (playlistFile != null)
		{
			try
			{
				// Taken before the load, so the age is measured from when the request started and
				// not from after the file was read.
				long now = System.currentTimeMillis();
				
				playlistFile.load(this, filename);
				// A load that was cancelled but did not fail sets no status here. That leaves
				// LOADING in place for onHandleIntent to turn into CANCELLED_LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed())
				{
				    // Worked example: with the default maximum of 86400000 and a file timestamp
				    // 90000000 ms before now, the age of 90000000 exceeds the limit, so the status
				    // becomes STALE and null is returned. A negative age, meaning a timestamp
				    // after now, is also stale. A maximum of 0 or less skips the check entirely.
				    long age = (now - playlistFile.timestamp);
				    
	                // Check age. Mark as stale if older than the maximum age
	                if (maximumAgeMillisecs > 0 && (age < 0 || age > maximumAgeMillisecs))
	                {
	                    setStatus(PlaylistStatus.STALE);
	                }
	                else
	                {
	                    // A playlist is built only for a fresh file. Every other path returns
	                    // null, which LOAD reports as PLAYLIST_NOT_LOADED.
	                    playlist = playlistFile.getPlaylist(this);
	                    setStatus(PlaylistStatus.FRESH);
	                }
				}
				else if (playlistFile.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// Playlist has not yet been loaded
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				// FileNotFoundException is a subclass of IOException, so its handler must come
				// first to record NOT_FOUND instead of ERROR_LOADING.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Save a playlist file
	 * @param playlist Playlist
	 * @param filename Filename
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, or a null or empty filename, fails before any file store is created. It
		// sets ERROR_SAVING and sends an error broadcast that carries the filename when there is
		// one.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);					
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		
		playlistFile = new PlaylistFileStore(playlist);
		if (playlistFile == null)
			return;
		
		try
		{
			playlistFile.save(this, filename);
			// SAVED is set only after save returns without an IOException.
			setStatus(PlaylistStatus.SAVED);

			// Broadcast
			Intent intent = new Intent();
			intent.setAction("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);
		}
		catch (IOException e)
		{
			e.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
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
		// While saving, the file store is not marked cancelled. In any other status, a pending or
		// running read or write is marked CANCELLED.
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
			{
				// Cancel reading or writing
				playlistFile.taskState = TaskState.CANCELLED;
			}
		}

		// The expander is cancelled whatever the status is.
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}
	

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.action.LOAD".equals(action))
			{
				// LOADING is persisted first so that isLoadingOrExpanding reports true during the
				// read.
				setStatus(PlaylistStatus.LOADING);
				
				Playlist playlist;
				
				// Extract filename
				String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// Defaults to one day
				long stalePeriodMillisecs = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);					
				}
				else
				{
					// Load playlist file
					playlist = loadPlaylist(filename, stalePeriodMillisecs);
					
					// Cancellation wins over any result. Even a playlist loaded before the flag
					// was seen is discarded and reported as CANCELLED_LOADING. The expander check
					// also covers an expander left in the field by an earlier EXPAND.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);					
					}
					else
					{
						if (playlist != null)
						{
							// Store the current playlist
							if (playlist != null)
							{
								// Loaded correctly. Broadcast
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is set before sendBroadcast, so receivers that
								// read getCurrentPlaylist on PLAYLIST_LOADED find the new
								// playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is whatever loadPlaylist left, such as STALE,
							// NOT_FOUND or ERROR_LOADING, which lets receivers tell why nothing
							// was loaded.
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);					
						}
					}
				}
			}

			else if ("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion starts from the playlist left by a previous LOAD or EXPAND. If there
				// is none, it fails with ERROR_EXPANDING and no playlist ID.
				Playlist sourcePlaylist = currentPlaylist;
				
				if (sourcePlaylist != null)
				{
					String sourcePlaylistID = sourcePlaylist.getId();
					
					// Get resIDs of the string arrays containing the tracks in the playlist
					final int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					// A filename may also be supplied; this is where the playlist should be stored after expanding
					String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
	                // A null filename passes the empty-string test. In that case savePlaylist
	                // records ERROR_SAVING after the expansion has already succeeded.
	                boolean savePlaylistAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					Playlist result = null;
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					}
					else if (sourcePlaylist != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							// Expand the playlist
							expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName()); 
							if (expander != null)
							{
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] types = res.getStringArray(typesResId);
								
								// The new playlist copies the source's description, repeat mode,
								// playlist mode and current index. Its tracks come from the four
								// parallel string arrays.
								result = expander.setDescription(sourcePlaylist.getDescription())
												.setRepeatMode(sourcePlaylist.getRepeatMode())
												.setPlaylistMode(sourcePlaylist.getPlaylistMode())
												.setCurrentIndex(sourcePlaylist.getCurrentIndex())
		                          				.addTracks(files, titles, descriptions, types)
		                          				.build();
							}
						}
					}
					
					// The expander is checked after build, so a cancel that arrives during
					// expansion discards the result.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistID);
					}
					else if (result != null)
					{
						// EXPANDED is set and broadcast before saving, so listeners get the
						// playlist without waiting for the write. The save then moves the status
						// to SAVING, and then to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						
						if (result != null)
						{
							// Store the expanded playlist and broadcast
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = result;
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", result.getId());
							sendBroadcast(broadcastIntent);
						}
						
						if (savePlaylistAfterExpanding)
						{
							// The expanded playlist should be saved
							savePlaylist(result, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistID);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);					
				}
			}

			else if ("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.action.SAVE".equals(action))
			{
				// SAVE stores currentPlaylist as it is now, so it must follow a successful LOAD or
				// EXPAND. With no current playlist, savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			}

			else if ("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.action.CANCEL".equals(action))
			{
				// Nothing to do here; the cancelled flag is set in onStartCommand
			}
		}
	}

	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Set cancelled flag
		if (intent != null && "com.draralio.king.james.bible.free.Audio83641.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			// onStartCommand runs on the main thread before the intent is queued, so the flag is
			// seen while an earlier request is still running on the worker thread.
			cancelled = true;
			
			// Send cancellation to playlist file loader/processor

			if (playlistFile != null)
			{
			    playlistFile.taskState = TaskState.CANCELLED;
			}

			if (expander != null)
			{
			    expander.cancel();
			}
			
			// The CANCEL intent is still passed to super and queued. onHandleIntent does nothing
			// for it.
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
