/*
 * Runs playlist loads, expansions and saves on a background worker, one queued intent at a time,
 * selected by the intent's action. Results pass to other components in two ways: the static
 * current playlist, which is set before each success broadcast, and a status name committed to
 * shared preferences, which the static query methods read back. CANCEL is the one action handled
 * early, in onStartCommand on the main thread. It sets flags and cancels the store and expander
 * while other work is still running or queued. The volatile fields let the two threads see each
 * other's writes.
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

public class Audio83643_PlaylistManager extends IntentService 
{	
	/**
	 * Replaced on every load and save. It is held in a field so that onStartCommand and onDestroy
	 * can mark a running store task as cancelled.
	 */
	private volatile PlaylistFileStore fileStore;
	/**
	 * Set during EXPAND so that a cancel can reach the build while it is in progress.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared in this class. Once a cancel arrives, later
	 * loads and expansions in the same service instance report themselves as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status written by setStatus. broadcastError and the not-loaded
	 * broadcast read it to report why the work ended.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Handoff point shared with the receivers. LOAD and EXPAND set it before broadcasting success,
	 * EXPAND reads its base playlist from it, and SAVE writes whatever it holds.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	public Audio83643_PlaylistManager()
	{		
        super("Audio83643_PlaylistManager");
	}

	/**
	 * Returns a playlist only when the file loads, the store is neither cancelled nor failed, and
	 * the file is fresh enough. Otherwise it returns null and the status records the reason:
	 * STALE, ERROR_LOADING or NOT_FOUND. If the store was cancelled, the status stays LOADING, and
	 * the caller detects the cancel itself. Example: with the default maximum of 86400000 ms and a
	 * file written 25 hours earlier, the age is 90000000 ms, so the status becomes STALE and null
	 * is returned.
	 */
	private Playlist loadPlaylist(String inputFileName, long maxAgeMillis)
	{
		Playlist playlist = null;
		
		fileStore = new PlaylistFileStore();
		if (fileStore != null)
		{
			try 
			{
				// The time is taken before loading, so time spent reading the file does not count
				// toward its age.
				long loadTime = System.currentTimeMillis();
				
				fileStore.load(this, inputFileName);
				
				if (!fileStore.isCancelled() && !fileStore.isFailed())
				{
					// If the file's timestamp is later than the load time, the age is negative,
					// and the check below treats that file as stale.
					long age = loadTime - fileStore.timestamp;
						
					// A maximum age of zero or less accepts a file of any age.
					if ((0L < maxAgeMillis) && ((age < 0L) || (age > maxAgeMillis)))
					{
						setStatus(PlaylistStatus.STALE);	
					}
					else
					{
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}					
				else if (fileStore.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} 
	        catch (FileNotFoundException e) 
	        {
	        	setStatus(PlaylistStatus.NOT_FOUND);
			}
	        catch (IOException ioEx)
	        {
	        	ioEx.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
		}
		
		return playlist;
	}
	
	/**
	 * Reads the status persisted by setStatus, so any component with a context can ask without
	 * binding to the service. It returns UNKNOWN when nothing has been stored. Only setStatus
	 * writes this key, and it writes an enum name(), so valueOf gets a constant name back.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
	    
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.draralio.king.james.bible.free.Audio83643.PlaylistManager", Context.MODE_PRIVATE);
	
		if ((prefs != null) && prefs.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
	    
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, or a null or empty file name, goes straight to ERROR_SAVING and an error
	 * broadcast. A successful write ends in SAVED and a PLAYLIST_SAVED broadcast carrying the file
	 * name. An IOException takes the same error path as bad input.
	 */
	private void savePlaylist(Playlist playlist, String outputFileName)
	{
		boolean error = false;
		
		if ((playlist == null) || (outputFileName == null) || "".equals(outputFileName))
			error = true;
		else
		{
			// While the status is SAVING, onDestroy leaves the store alone, so a write in progress
			// is not cancelled partway.
			setStatus(PlaylistStatus.SAVING);

			fileStore = new PlaylistFileStore(playlist);
			if (fileStore != null)
			{
				try
				{
					fileStore.save(this, outputFileName);
				
					// The status is committed before the broadcast, so a receiver that calls
					// getStatus already sees SAVED.
					setStatus(PlaylistStatus.SAVED); 
										
					Intent saveIntent = new Intent();
					saveIntent.setAction("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.broadcast.PLAYLIST_SAVED");
				    saveIntent.addCategory(Intent.CATEGORY_DEFAULT);

				    saveIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", outputFileName);
					this.sendBroadcast(saveIntent);
				} 
				catch (IOException ioEx) 
				{
					ioEx.printStackTrace();
					error = true;
				}
			}			
		}
		
		if (error)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(outputFileName, null);
		}
	}
	
	/**
	 * commit() writes synchronously on the worker thread, so a status read from another component
	 * right afterwards sees the new value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
	    SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.Audio83643.PlaylistManager", Context.MODE_PRIVATE);
	
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("STATUS", status.name());
			    prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Callers set the failing status first, because the STATUS extra is taken from the status
	 * field. The file name and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.broadcast.ERROR");
	    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

	    errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
	    if (filename != null)
	    	errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
	    if (playlistId != null)
	    	errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		this.sendBroadcast(errorIntent);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING counts here and in isSaving too, so an expansion shows as busy under either
		// check.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	/**
	 * Store work is cancelled only when no save is in progress, so a partial write is not
	 * abandoned. A pending or running expansion is cancelled in either case.
	 */
	@Override
	public void onDestroy()
	{	
		if ((status != PlaylistStatus.SAVING) && (fileStore != null) && (fileStore.isRunning() || fileStore.isPending()))
			fileStore.taskState = TaskState.CANCELLED;
		
		if ((expander != null) && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		
		super.onDestroy();
	}
	
	/**
	 * LOAD, EXPAND and SAVE each set their busy status first, so the query methods report the work
	 * while it runs. Actions that match none of the branches are ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{	
		if (intent == null)
			return;
						
		String action = intent.getAction();		
				
		if ("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.action.LOAD".equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
			// The default maximum age is one day: 24 × 60 × 60 × 1000 = 86400000 ms.
			long maxAgeMillis = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

			if ((filename == null) || "".equals(filename))
			{	
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			else
			{
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);					

				// Any cancellation signal overrides the result loadPlaylist produced, including a
				// status such as FRESH that it already set.
				if (cancelled || ((fileStore != null) && fileStore.isCancelled()) || ((expander != null) && expander.isCancelled()))
				{	
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (playlist != null)
				{
					if (playlist != null)
					{
				        Intent loadIntent = new Intent();
						loadIntent.setAction("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.broadcast.PLAYLIST_LOADED");
						loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Stored before the broadcast, so a receiver calling getCurrentPlaylist
						// finds the new playlist.
						currentPlaylist = playlist;
							
						loadIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(loadIntent);
					}
				}
				else
				{
					// A null result without a cancel means loadPlaylist left STALE, NOT_FOUND or
					// ERROR_LOADING in the status, and that reason is sent in the STATUS extra.
					Intent loadFailedIntent = new Intent();
					loadFailedIntent.setAction("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					loadFailedIntent.addCategory(Intent.CATEGORY_DEFAULT);

					loadFailedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
					loadFailedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(loadFailedIntent);					
				}
			}
		}
    	else if ("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.action.EXPAND".equals(action))
		{
			// Builds a larger playlist from the current one plus four string-array resources whose
			// ids arrive as extras. It then publishes the result and optionally saves it.
			setStatus(PlaylistStatus.EXPANDING);
			
			boolean doSave = false;
			Playlist playlist = currentPlaylist;
			Playlist expandedPlaylist = null;
			String baseId = null;
			String filename = null;
			int filesId;
			int titlesId;
			int descriptionsId;
			int trackTypesId;
			
			if (playlist != null)
			{	
				baseId = playlist.getId();
				filesId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
				titlesId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
				descriptionsId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				trackTypesId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// An empty file name disables saving even when the save flag is set.
				doSave = !"".equals(filename) && intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);				
			
				if (cancelled)
				{	
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					return;
				}
				else if (playlist != null)
				{
					Resources resources = getResources();
					if (resources != null)
					{
						expander = new PlaylistExpander(playlist.getId(), playlist.getName());
						if (expander != null)
						{
							String[] files = resources.getStringArray(filesId);
							String[] titles = resources.getStringArray(titlesId);
							String[] descriptions = resources.getStringArray(descriptionsId);
							String[] trackTypes = resources.getStringArray(trackTypesId);
							
							// Carries the base playlist's description, repeat mode, playlist mode
							// and current index into the expanded playlist before the resource
							// tracks are added.
							expandedPlaylist = expander.setDescription(playlist.getDescription())
													.setRepeatMode(playlist.getRepeatMode())
													.setPlaylistMode(playlist.getPlaylistMode())
													.setCurrentIndex(playlist.getCurrentIndex())
													.addTracks(files, titles, descriptions, trackTypes)
													.build();
						}
					}
				}
				
				// A cancel during the build wins over any playlist the build returned.
				if ((expander != null) && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, baseId);
				}
				else if (expandedPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);

					if (expandedPlaylist != null)
					{
						Intent expandIntent = new Intent();
						expandIntent.setAction("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
						currentPlaylist = expandedPlaylist;
				
						expandIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
						this.sendBroadcast(expandIntent);
					}
						
					// The save runs after the EXPANDED broadcast, so the status then moves on to
					// SAVING and then SAVED or ERROR_SAVING.
					if (doSave)
						savePlaylist(expandedPlaylist, filename);
				}
				else
				{	
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, baseId);
				}
			}
			else
			{
				// With no current playlist there is no id to report, so the error broadcast
				// carries neither a file name nor a playlist id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}
		else if ("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.action.SAVE".equals(action))
		{
			// Saves whatever the shared current playlist holds. If it is null, savePlaylist
			// reports ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");

			savePlaylist(playlist, filename);
		}
		else if ("com.draralio.king.james.bible.free.Audio83643.PlaylistManager.action.CANCEL".equals(action))
		{
			// Cancelling is handled in onStartCommand.
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before it is queued. A CANCEL can therefore
	 * stop work already running instead of waiting behind it. The CANCEL intent is still passed to
	 * super and queued afterwards, and onHandleIntent then does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if ((intent != null) && 
			"com.draralio.king.james.bible.free.Audio83643.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{	
			cancelled = true;
			
			if (fileStore != null)
				fileStore.taskState = TaskState.CANCELLED;
			
			if (expander != null)
				expander.cancel();

			stopSelf();
		}
	
		return super.onStartCommand(intent, flags, startId);
	}
}
