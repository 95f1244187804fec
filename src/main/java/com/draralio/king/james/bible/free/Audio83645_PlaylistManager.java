/*
 * Runs playlist jobs on an IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file and checks its age, EXPAND builds a full playlist from string-array resources
 * using the current playlist as a template, and SAVE writes the current playlist to a file. CANCEL
 * is caught on the main thread in onStartCommand, which sets volatile flags that the worker checks
 * between steps. Every step records a PlaylistStatus both in a field and in SharedPreferences, so
 * other components can poll it through the static getStatus helpers. Results go out as broadcasts,
 * while the playlist itself is handed over through the static currentPlaylist field.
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

/**
 * <p>A background service which loads, expands and saves playlists
 * and reports its progress through broadcasts.</p>
 */
public class Audio83645_PlaylistManager extends IntentService
{	
	/**
	 * Static so the result outlives this service instance; the LOADED and EXPANDED broadcasts
	 * carry only a filename or id, and receivers fetch the playlist itself from here.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * These four fields are volatile because CANCEL writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile PlaylistFileStore fileStore = null;
	private volatile PlaylistExpander expander = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	
	private volatile boolean cancelled = false;
	
	public Audio83645_PlaylistManager()
	{
		super("Audio83645_PlaylistManager");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
    {		
		if (intent != null)
		{
	        String action = intent.getAction();
			// CANCEL is acted on here because queued intents reach onHandleIntent only after the
			// running job ends, which would be too late to stop it.
			if ("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (fileStore != null)
					fileStore.taskState = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		
        // The super call still queues every intent, CANCEL included, for onHandleIntent, where
        // CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
	public void onDestroy()
	{
		// A file store that is saving is not marked cancelled on teardown, so a save already under
		// way is not interrupted.
		if (status != PlaylistStatus.SAVING)
		{
			if (fileStore != null && (fileStore.isPending() || fileStore.isRunning()))
				fileStore.taskState = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
        super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
	        String action = intent.getAction();
	        if ("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.action.LOAD".equals(action))
	        {
	        	setStatus(PlaylistStatus.LOADING);
	        	final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
	        	// The default maximum age is 86400000 ms, which is 24 hours.
	        	final long maxAgeMilliseconds = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	        	// A missing or empty filename ends the job at once with ERROR_LOADING and an error
	        	// broadcast.
	        	if (filename != null && !"".equals(filename))
	        	{
	        		final Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
	        		// A result is reported only if no cancellation is seen from the flag, the file
	        		// store or the expander; the expander may be one left over from an earlier
	        		// EXPAND in this same service instance.
	        		if (!cancelled && (fileStore == null || !fileStore.isCancelled()) && (expander == null || !expander.isCancelled()))
		        	{		        		
		        		if (playlist != null)
		        		{
		        			Intent loadedIntent = new Intent();
		        			loadedIntent.setAction("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.broadcast.PLAYLIST_LOADED");
		        			loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        			// The static field is set before the broadcast, so a receiver reading
		        			// getCurrentPlaylist() already sees the new playlist.
		        			currentPlaylist = playlist;
		        			loadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		        			sendBroadcast(loadedIntent);
		        		}
		        		else
		        		{ 	        		
		        			Intent notLoadedIntent = new Intent();
		        			notLoadedIntent.setAction("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		        			notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        			// The status is the one loadPlaylist left, such as STALE, NOT_FOUND or
		        			// ERROR_LOADING, so a receiver can tell a stale file from a missing
		        			// one.
		        			notLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		        			notLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		        			sendBroadcast(notLoadedIntent);
		        		}
		        	}
		        	else
		        	{
		        		setStatus(PlaylistStatus.CANCELLED_LOADING);
		        		broadcastError(filename, null);
		        	}
	        	}
	        	else
	        	{
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(filename, null);
	        	}
	        }
	        else if ("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.action.EXPAND".equals(action))
	        {
	        	setStatus(PlaylistStatus.EXPANDING);
	        	// EXPAND needs a template playlist already set by an earlier LOAD or by
	        	// setCurrentPlaylist; with none, it fails with ERROR_EXPANDING and no id.
	        	Playlist playlistTemplate = getCurrentPlaylist();
	        	Playlist expandedPlaylist = null;
	        	String playlistId = null;
	        	if (playlistTemplate != null)
	        	{
	        		playlistId = playlistTemplate.getId();
	        		int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
	        		int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
	        		int descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	        		int trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	        		String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
	        		boolean autoSave = false;
	        		// A null filename passes this test, so autoSave can be true; savePlaylist then
	        		// rejects the null name and reports ERROR_SAVING.
	        		if (!"".equals(filename))
	        			autoSave = intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	        		// A cancel that arrived before expansion began stops here without building
	        		// anything.
	        		if (cancelled)
					{
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, playlistTemplate.getId());
	        			return;
					}
	        		else if (playlistTemplate != null)
	        		{
	        			// Expand the playlist from the track resources.
	        			Resources r = getResources();
	        			if (r != null)
	        			{
		        			// The expander is stored in the field before building, so a CANCEL on
		        			// the main thread can reach it through expander.cancel().
		        			expander = new PlaylistExpander(playlistTemplate.getId(), playlistTemplate.getTitle());
		        			if (expander != null)
		        			{
			        			String[] files = r.getStringArray(filesResId);
			        			String[] titles = r.getStringArray(titlesResId);
			        			String[] descriptions = r.getStringArray(descriptionsResId);
			        			String[] trackTypes = r.getStringArray(trackTypesResId);
			        			// The template's description, modes and current index are copied
			        			// first, then tracks are added from four resource arrays,
			        			// presumably matched by position.
			        			expandedPlaylist =
			        				expander
			        					.setDescription(playlistTemplate.getDescription())
			        					.setPlaylistMode(playlistTemplate.getPlaylistMode())
			        					.setRepeatMode(playlistTemplate.getRepeatMode())
			        					.setCurrentIndex(playlistTemplate.getCurrentIndex())
			        					.addTracks(files, titles, descriptions, trackTypes)
			        					.build();	        				
		        			}
	        			}
	        		}
	        		
	        		// Catches a cancel that reached the expander while it was building; a cancel
	        		// seen before expansion started has already returned above.
	        		if (expander != null && expander.isCancelled())
	        		{
	        			// The expansion was cancelled.
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, playlistTemplate.getId());
	        		}
	        		else if (expandedPlaylist != null)
	        		{
	        			setStatus(PlaylistStatus.EXPANDED);
	        			if (expandedPlaylist != null)
		        		{
		        			Intent expandedIntent = new Intent();
		        			expandedIntent.setAction("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		        			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        			// The expanded playlist replaces the template as the current one, so a
		        			// later SAVE or EXPAND uses it.
		        			currentPlaylist = expandedPlaylist;
		        			expandedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
		        			sendBroadcast(expandedIntent);
		        		}
	        			// The save runs after the EXPANDED broadcast, so receivers get
	        			// PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR.
	        			if (autoSave)
	        				savePlaylist(expandedPlaylist, filename);
	        		}
		        	else
		        	{
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		        		broadcastError(null, playlistTemplate.getId());
		        	}
	        	}
	        	else
	        	{
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, playlistId);
	        	}
	        }
	        else if ("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.action.SAVE".equals(action))
	        {
	        	setStatus(PlaylistStatus.SAVING);
	        	// SAVE writes whatever playlist is current at the moment; a null playlist ends in
	        	// ERROR_SAVING.
	        	Playlist playlist = getCurrentPlaylist();
	        	String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
	        	savePlaylist(playlist, filename);
	        }
	        else if ("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.action.CANCEL".equals(action))
	        {
	        	// Cancellation is handled in onStartCommand().
	        }
		}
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
	 * Returns the {@link PlaylistStatus} stored in the playlist manager's shared preferences.
	 * 
	 * @param c - The activity or context initiating the action.
	 * @return A {@link PlaylistStatus} code.
	 */
	static PlaylistStatus getStatus(ContextWrapper c)
	{
		// Returns UNKNOWN when no status has been stored yet. The stored string comes only from
		// setStatus as an enum name(), so valueOf gets a valid constant back.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences("com.draralio.king.james.bible.free.Audio83645.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	static boolean isExpanding(ContextWrapper c)
	{
		return (getStatus(c) == PlaylistStatus.EXPANDING);
	}
	
	/** 
	 * Returns <code><b>true</b></code> if a playlist file is currently being loaded.
	 * 
	 * @param c - The activity, context wrapper or service initiating the action.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper c)
	{
		PlaylistStatus status = getStatus(c);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/** 
	 * Returns <code><b>true</b></code> if a playlist file is currently being saved.
	 * 
	 * @param c - The activity, context wrapper or service initiating the action.
	 */
	static boolean isSavingOrExpanding(ContextWrapper c)
	{
		PlaylistStatus status = getStatus(c);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Loads a new {@link Playlist} from the specified file.
	 * 
	 * @param filename - The name of the file to load.
	 * @param maxAgeInMilliseconds - The maximum age of the file to load in milliseconds.
	 * @return The loaded {@link Playlist}, or <code><b>null</b></code> if it is stale or could not be loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds)
	{
		Playlist playlist = null;
		fileStore = new PlaylistFileStore();
		if (fileStore != null)
		{
			try
			{
				// The time is taken before the load starts, so the age is measured from the start
				// of the job.
				final long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				if (!fileStore.isCancelled() && !fileStore.isFailed())
				{
					// For example, with a timestamp 90000000 ms before now and the default limit
					// of 86400000 ms, the age exceeds the limit and the file is STALE. A negative
					// age, meaning a timestamp in the future, also counts as stale, and a limit of
					// 0 or less turns the check off.
					long age = now - fileStore.timestamp;
					if (maxAgeInMilliseconds > 0 && (age < 0 || age > maxAgeInMilliseconds))
						setStatus(PlaylistStatus.STALE);
					else
					{
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (fileStore.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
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
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlistToSave, String filename)
	{
		// A null or empty filename, or a null playlist, skips straight to ERROR_SAVING.
		if (filename != null && !"".equals(filename) && playlistToSave != null)
		{
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistFileStore(playlistToSave);
			if (fileStore != null)
			{
				try
				{
					fileStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent savedIntent = new Intent();
					savedIntent.setAction("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.broadcast.PLAYLIST_SAVED");
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(savedIntent);
					// The return skips the error path, so reaching the end of the method means the
					// input was invalid or the write threw an IOException.
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/** 
	 * Updates the internal status property and the stored preference.
	 * 
	 * @param status - The new status for the local file store.
	 */
	private void setStatus(PlaylistStatus status)
	{		
		// The field feeds broadcasts from this instance, and the preference feeds other components
		// through getStatus. commit() writes synchronously, so a read right after this call sees
		// the new value.
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.Audio83645.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcasts an error broadcast.
	 * 
	 * @param filename - The filename, if applicable, or <code><b>null</b></code> otherwise.
	 * @param playlistId - The playlist id, if applicable, or <code><b>null</b></code> otherwise.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Every error carries the current status name, which receivers switch on to learn which
		// job failed.
		errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(errorIntent);
	}
}
