/*
 * Runs playlist work on the IntentService worker thread, choosing by the intent's action: load
 * from a file, expand the current playlist with tracks from string-array resources, or save it
 * back. Results go out as broadcasts. The playlist itself travels through the static
 * currentPlaylist, which is set before each success broadcast so receivers can fetch it with
 * getCurrentPlaylist. Each status change is also written to private SharedPreferences, so the
 * static checks such as isLoadingOrExpanding can read it from another component's context. A
 * cancel intent is caught in onStartCommand on the main thread, ahead of queued work, and flags
 * the running store or expander.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83663_PlaylistManager extends IntentService 
{
	/**
	 * Shared by all instances and read by receivers in the same process; it holds the last loaded
	 * or expanded playlist and is the input to EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
	 * the main thread; broadcastError sends whatever value it holds, so set it first.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFileStore playlistStore;
	private volatile PlaylistExpander expander;
	/**
	 * Set in onStartCommand on the main thread and checked by the worker in LOAD and EXPAND, hence
	 * volatile.
	 */
	private volatile boolean cancelled;
	
	// The IntentActions sent to this Service
	private static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83663.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83663.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83663.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83663.PlaylistManager.action.CANCEL";
	
	public Audio83663_PlaylistManager() 
	{
		super("Audio83663_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Reads a Playlist from a file on disk into memory.
	 * @param folderName The name of the file to read the Playlist from
	 * @param maxAgeMillis If positive, files older than this are reported as stale and not read
	 * @return The Playlist object read from the file, or null if none was read
	 */
	private Playlist loadPlaylist(String folderName, long maxAgeMillis)
	{
		Playlist result = null;
		playlistStore = new PlaylistFileStore();
		if (playlistStore != null)
		{
			try
			{
				// Taken before the load, so the time spent reading isn't counted in the file's
				// age.
				long now = System.currentTimeMillis();
				
				playlistStore.load(this, folderName);
				
				// On cancel the status is left at LOADING here; onHandleIntent then sees the
				// cancelled store and reports CANCELLED_LOADING.
				if (playlistStore.isCancelled() || playlistStore.isFailed())
				{
					// Cancelled or failed, so there is nothing to read
					if (!playlistStore.isCancelled())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return result;
				}
				else
				{	
					long createdWhen = playlistStore.timestamp,
							fileAge = now - createdWhen;
					// A timestamp in the future counts as stale too. Example: maxAgeMillis
					// 86400000 and a file written 90000000 ms before now give fileAge 90000000, so
					// STALE; a maxAgeMillis of 0 or less skips the check.
					if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
						return result;
					}
				}
				
				// Reaching here means FRESH, including when the age check is off.
				result = playlistStore.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				
			}
			catch (FileNotFoundException e1)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e2)
			{
				e2.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}

	static PlaylistStatus getStatus(ContextWrapper source)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// Same preferences file and STATUS key that setStatus writes; a missing key gives UNKNOWN.
		SharedPreferences preferences = source.getSharedPreferences("com.draralio.king.james.bible.free.Audio83663.PlaylistManager", MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS"))
		{
			String state = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(state);
		}
		return result;
	}
	
	private void savePlaylist(Playlist nowPlaylist, String filename)
	{
		// No playlist, or a null or empty filename, fails at once with ERROR_SAVING; a null
		// filename is left out of the error broadcast.
		if (nowPlaylist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		playlistStore = new PlaylistFileStore(nowPlaylist);
		if (playlistStore == null)
			return;
		
		try
		{
			playlistStore.save(this, filename);
			
			setStatus(PlaylistStatus.SAVED);
			
			// Sent only after save returns without IOException; the extra carries the filename,
			// not the playlist.
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83663.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcastIntent);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	static void setCurrentPlaylist(Playlist newPlaylist)
	{
		Audio83663_PlaylistManager.currentPlaylist = newPlaylist;
	}
	
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		
		SharedPreferences preferences = getSharedPreferences("com.draralio.king.james.bible.free.Audio83663.PlaylistManager", MODE_PRIVATE);
		if (preferences != null) 
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("STATUS", newStatus.name());
				
				// commit writes synchronously on this thread, so a getStatus call made after
				// setStatus returns sees the new value; its boolean result is ignored.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83663.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The reason comes from the status field, not from a parameter, so callers call setStatus
		// before this.
		broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null)
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		
		if (playlistId != null)
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper source)
	{
		return getStatus(source) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper source)
	{
		PlaylistStatus status = getStatus(source);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper source)
	{
		PlaylistStatus status = getStatus(source);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override 
	public void onCreate() 
	{
		super.onCreate();
	}
	
	@Override 
	public void onDestroy() 
	{
		// A save in progress is not flagged, so the file write can finish; the expander is
		// cancelled whatever the status.
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending()))
				playlistStore.taskState = TaskState.CANCELLED;
		}
		
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				
				final String folderName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, one day, when the extra is absent; 0 or less turns off
				// the age check in loadPlaylist.
				final long maxAgeMilliSeconds = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (folderName == null || "".equals(folderName))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(folderName, null);
				}
				else
				{
					Playlist nowPlaylist = loadPlaylist(folderName, maxAgeMilliSeconds);
					// Checked after the load returns, so a cancel that arrived during it wins over
					// any result; an expander left from an earlier EXPAND in this instance also
					// counts.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(folderName, null);
					}
					else if (nowPlaylist == null)
					{
						// The STATUS extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING
						// as set by loadPlaylist, or FRESH if the store returned no playlist.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83663.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", folderName);
						sendBroadcast(broadcastIntent);
					}
					else
					{
						if (nowPlaylist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83663.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is published through the static field before the
							// broadcast, since the intent carries only the filename.
							setCurrentPlaylist(nowPlaylist);
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", folderName);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// EXPAND works on whatever a prior LOAD or setCurrentPlaylist left in the static
				// field.
				final Playlist nowPlaylist = getCurrentPlaylist();
				Playlist result = null;
				String playlistId = null;
				
				boolean shouldSave = false;
				
				if (nowPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					playlistId = nowPlaylist.getId();
					// Each id must name a string-array resource; the default 0 is passed to
					// getStringArray, which throws Resources.NotFoundException for an id it cannot
					// find.
					final int filesArrayId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0),
							titlesArrayId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0),
							descriptionsArrayId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0),
							typesArrayId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off; a null one still allows it, and
					// savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename))
						shouldSave = intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, nowPlaylist.getId());
						return;
					}
					else if (nowPlaylist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander = new PlaylistExpander(nowPlaylist.getId(), nowPlaylist.getTitle());
							if (expander != null)
							{
								String[] filesArray = resources.getStringArray(filesArrayId);
								String[] titlesArray = resources.getStringArray(titlesArrayId);
								String[] descriptionsArray = resources.getStringArray(descriptionsArrayId);
								String[] typesArray = resources.getStringArray(typesArrayId);
								
								// The expander copies id, title, folder, modes and description
								// from the current playlist and takes the four arrays as tracks; a
								// null result is reported below as ERROR_EXPANDING.
								result = expander.setFolder(nowPlaylist.getFolder())
										.setRepeatMode(nowPlaylist.getRepeatMode()).setPlaylistMode(nowPlaylist.getPlaylistMode()).setDescription(nowPlaylist.getDescription())
										.addTracks(filesArray, titlesArray, descriptionsArray, typesArray)
										.build();
							}
						}
					}
					
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (result == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (result != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83663.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(result);
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", result.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// Saving runs after the EXPANDED broadcast, so the status moves from
						// EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
						if (shouldSave)
							savePlaylist(result, filename);
						
					}
				}
			} 
			else if (ACTION_SAVE.equals(action)) 
			{
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"));
			} 
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (intent != null) 
		{
			final String action = intent.getAction();

	        // onStartCommand runs on the main thread before the intent is queued for
	        // onHandleIntent, so a cancel reaches work already running instead of waiting behind
	        // it; stopSelf then leads to onDestroy, which quits the remaining queue.
	        if (ACTION_CANCEL.equals(action)) 
	        {
	            cancelled = true;
				if (playlistStore != null)
					playlistStore.taskState = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
	        }
		}
        return super.onStartCommand(intent, flags, startId);
    }

}
