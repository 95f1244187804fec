/*
 * Runs as a background IntentService that loads, expands and saves one playlist, handling one
 * action intent at a time on its worker thread. LOAD reads a file through PlaylistFileStore and
 * checks the file's age against a maximum. EXPAND builds a new playlist from four string-array
 * resources through PlaylistExpander and can then save it. SAVE writes the static current
 * playlist. Results go out as broadcasts, and each status change is also written to private shared
 * preferences so readStatus and the is... helpers can report progress from any context. A CANCEL
 * intent is acted on in onStartCommand, on the main thread, so it can flag and stop work while
 * onHandleIntent is still busy.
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

public class Audio83639_PlaylistManager extends IntentService
{
	/**
	 * An IntentService must always have a constructor that calls the super constructor.
	 * The string supplied to the super constructor is used to give a name to the
	 * IntentService's background thread.
	 */
	public Audio83639_PlaylistManager() 
	{
		super("Audio83639_PlaylistManager");
	}

	/**
	 * Holds the last value passed to setStatus. It is volatile because onDestroy and
	 * onStartCommand read it on the main thread while onHandleIntent writes it on the worker
	 * thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent. It is checked after a load finishes and before an expansion
	 * starts.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Static, so it outlives each service instance. It holds the playlist last loaded or expanded,
	 * and it is the source that EXPAND and SAVE work from.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Holds the store for the current or latest load or save, so that onDestroy and CANCEL can
	 * mark it cancelled from the main thread.
	 */
	private volatile PlaylistFileStore fileStore = null;
	private volatile PlaylistExpander expander = null;
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Returns a playlist only when the file loads without failure and is fresh; otherwise it
	 * returns null with the status set. For example, with maxAge 86400000 and a file stamped
	 * 90000000 ms before now, the age exceeds maxAge, so the status is STALE and null is returned.
	 * A maxAge of zero or less turns the age check off. A timestamp later than now gives a
	 * negative age, which also counts as stale.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge)
	{		    
		Playlist newPlaylist = null;
		
	    fileStore = new PlaylistFileStore();
	    if (fileStore != null)
	    {
			try
			{
				// Taken before load so that the time spent reading the file does not add to its
				// age.
				long fromTime = System.currentTimeMillis();
				
				fileStore.load(this, fileName);
				// A cancelled load leaves the status at LOADING and returns null. The caller then
				// sees the cancelled store and reports CANCELLED_LOADING.
				if (!fileStore.isCancelled())
				{
			    	if (!fileStore.isFailed())
					{
				    	long ageOfFile = fromTime - fileStore.timestamp;
				    	if (maxAge <= 0 || ((ageOfFile >= 0) && (ageOfFile <= maxAge)))
				    	{
				    		// File is fresh
				    		newPlaylist = fileStore.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
				    	}
				    	else
				    	{
				    		// File is stale
				    		setStatus(PlaylistStatus.STALE);
				    	}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			}
	        catch (FileNotFoundException e)
	        {
	        	// This catch must stay ahead of the IOException catch, because
	        	// FileNotFoundException is a subclass of IOException and would otherwise be
	        	// reported as ERROR_LOADING.
	        	setStatus(PlaylistStatus.NOT_FOUND);
	        }
	        catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
	    
	    return newPlaylist;
	}
    
    /**
     * A null playlist or a null or empty file name gives ERROR_SAVING plus an error broadcast. A
     * successful write gives SAVED plus a PLAYLIST_SAVED broadcast that carries the file name.
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
		if (playlist == null || fileName == null || "".equals(fileName))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		
		// SAVING is set before the store is created, so an onDestroy during the write leaves this
		// store running.
		setStatus(PlaylistStatus.SAVING);
	    fileStore = new PlaylistFileStore(playlist);
	    
	    if (fileStore == null)
	    {
	    	return;
	    }
    	
    	try
    	{
    		fileStore.save(this, fileName);
    		
			setStatus(PlaylistStatus.SAVED);
						
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
			sendBroadcast(broadcastIntent);
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(fileName, null);
    	}

    }
	
	/**
	 * Besides the field, the status name goes to shared preferences. commit writes synchronously,
	 * so readStatus in another component sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		// Set status field
		this.status = status;
		
		SharedPreferences settings = getSharedPreferences("com.draralio.king.james.bible.free.Audio83639.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				// Store status
				editor.putString("STATUS", status.name());
				
				// Commit changes
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is taken from the field, so setStatus must be called before this method.
	 * The file name and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
		{
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. A stored name that is not a
	 * PlaylistStatus constant makes Enum.valueOf throw.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences settings = context.getSharedPreferences("com.draralio.king.james.bible.free.Audio83639.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null)
		{
			if (settings.contains("STATUS"))
			{
				String statusName = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
    @Override
    public void onCreate()
    {
      // The service is being created
    	super.onCreate();
    }

    /**
     * Cancels a pending or running load store and a pending or running expander, so that their
     * results are dropped once the service goes away.
     */
    @Override
    public void onDestroy()
    {
    	// A save in progress is left to finish
    	if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning()))
    	{
    		// Cancellation is signalled by writing the store's task state directly; the store is
    		// expected to check this state while it works.
    		fileStore.taskState = TaskState.CANCELLED;
    	}
    	if (expander != null && (expander.isPending() || expander.isRunning()))
    	{
    		expander.cancel();
    	}
    	super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent joins the worker's queue. This is what lets CANCEL
     * take effect while another intent is still being handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	if (intent != null)
    	{
    		String action = intent.getAction();
    		if ("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.action.CANCEL".equals(action))
    		{
    			cancelled = true;
    			if (fileStore != null)
    			{
    				fileStore.taskState = TaskState.CANCELLED;
    			}
    			if (expander != null)
    			{
    				expander.cancel();
    			}
    			// Asks the service to stop, which leads to onDestroy. The CANCEL intent is still
    			// passed to super, and onHandleIntent ignores it.
    			stopSelf();
    		}
    	}
    	
    	return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called on the single worker thread for each queued intent in turn, so LOAD, EXPAND and SAVE
     * never overlap within one service instance.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
		if (intent != null)
		{
			String action = intent.getAction();
			
	        if ("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.action.LOAD".equals(action))
	        {
				setStatus(PlaylistStatus.LOADING);
		        final String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
		        // The default maximum age, 86400000 ms, is 24 hours.
		        final long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
		        if (fileName == null || "".equals(fileName))
		        {
		    		setStatus(PlaylistStatus.ERROR_LOADING);
		    		broadcastError(fileName, null);
		        }
		        else
		        {
					Playlist playlist = loadPlaylist(fileName, maxAge);
					// Any one of three signals turns the result into CANCELLED_LOADING: the
					// service flag, the load store, or an expander left from an earlier EXPAND.
					if (!cancelled &&
							(fileStore == null || !fileStore.isCancelled()) && 
							(expander == null || !expander.isCancelled()))
					{
						if (playlist != null)
						{
							if (playlist != null)
					    	{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast is sent, so
								// receivers that read it on arrival get the new one.
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
								sendBroadcast(broadcastIntent);
					    	}
						}
						else
						{
							// The STATUS extra lets receivers tell a NOT_FOUND file from a STALE
							// or ERROR_LOADING one.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
		        }
	        }
	        else if ("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the static current playlist. Its id, name, description,
				// modes and index carry over into the expanded playlist.
				Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand != null)
		    	{
					String playlistId = playlistToExpand.getId();
					int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					// Saving needs the flag extra to be true and the file name not to be empty. A
					// null name passes this test, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(fileName);
					saveAfterExpanding &= intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
			        // Listen for cancelled flag
			        Playlist expandedPlaylist = null;
	
			        // A CANCEL that arrived before this point stops the expansion before any
			        // resources are read.
			        if (cancelled)
			        {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
			        }
			        else if (playlistToExpand != null)
			        {
			        	Resources resources = getResources();
						if (resources != null)
						{
							// The expander takes the four resource arrays as parallel lists of
							// files, titles, descriptions and track types; build returns the
							// expanded playlist.
							expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
							if (expander != null)
							{
								expandedPlaylist = expander.
										setDescription(playlistToExpand.getDescription()).
										setRepeatMode(playlistToExpand.getRepeatMode()).
										setPlaylistMode(playlistToExpand.getPlaylistMode()).
										setCurrentIndex(playlistToExpand.getCurrentIndex()).
					    				addTracks(
					    						resources.getStringArray(filesResId),
			        				 		   resources.getStringArray(titlesResId), 
					    				  resources.getStringArray(descriptionsResId), 
			        				 		  resources.getStringArray(trackTypesResId)).
			        				 		  build();
	
							}
						}
			        }
			        	
			        // Cancellation is checked before the null result, so a cancelled build reports
			        // CANCELLED_EXPANDING rather than ERROR_EXPANDING.
			        if (expander != null && expander.isCancelled())
			        {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
			        }
			        else if (expandedPlaylist == null)
			        {
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		        		broadcastError(null, playlistId);
			        }
			        else
			        {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// The save runs after the EXPANDED broadcast, so the status then moves on
						// from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, fileName);
						}
			        }
		    	}
		    	else
		    	{
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);
		    	}
			}
			else if ("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.action.SAVE".equals(action))
			{
				// SAVING is set even when the input is invalid. In that case savePlaylist replaces
				// it at once with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
			    Playlist playlist = currentPlaylist;
			    savePlaylist(playlist, fileName);
			}
	        else if ("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.action.CANCEL".equals(action))
	        {
	        	// Cancelling is handled in onStartCommand
	        }
	        
		}
    }
}
