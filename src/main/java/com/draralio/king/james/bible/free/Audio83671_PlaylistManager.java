/*
 * Runs playlist jobs on a background queue, one intent at a time, and reports each outcome by
 * broadcast; load reads a playlist file, expand builds a playlist from array resources, and save
 * writes a playlist to a file. Each step records a PlaylistStatus in a field and in private shared
 * preferences, so other components can poll it through the static readStatus helpers without a
 * reference to the service. A load or expand result goes into a static playlist that callers fetch
 * with getCurrentPlaylist once the matching broadcast arrives. A cancel intent is caught before it
 * is queued and sets flags that a running load or expand checks when it returns.
 */
package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83671_PlaylistManager extends IntentService 
{
	/**
	 * Shared by every instance and with callers. The loaded and expanded broadcasts set it just
	 * before sending, and expand and save use it as their source.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the store from the latest load or save, so a cancel or onDestroy can reach the running
	 * task.
	 */
	private volatile PlaylistFileStore playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a cancel intent and never reset here, so later intents handled by the same
	 * instance also see it.
	 */
	private volatile boolean cancelled = false;

	public Audio83671_PlaylistManager()
	{
		super("Audio83671_PlaylistManager");
	}

	/**
	 * Returns UNKNOWN when nothing is stored. Otherwise it parses the stored name, and valueOf
	 * throws IllegalArgumentException if that name matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences("com.draralio.king.james.bible.free.Audio83671.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
			String statusPref = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusPref);
		}
		
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING also counts here, matching the expand path that can end in savePlaylist.
	 */
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while an
	 * earlier intent is still running. The cancel intent is still queued afterwards, and
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (playlistLoader != null)
					playlistLoader.taskState = TaskState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();

				stopSelf();
			}
		}

	    return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() 
	{

		// Cancel loading if we're not saving
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
			playlistLoader.taskState = TaskState.CANCELLED;
		
		// Cancel expanding
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// The default limit is 86,400,000 ms, one day. loadPlaylist treats zero or a
				// negative value as no limit.
				final long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);					
					broadcastError(filename, null);
				}
				else 
				{
					// loadPlaylist returns null for stale, missing, failed or cancelled files. The
					// status it set travels in the broadcast's status extra, so receivers can tell
					// these cases apart.
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Any cancel flag wins over the result, so a playlist that finished loading as
					// a cancel arrived is dropped and CANCELLED_LOADING is reported.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
						broadcastPlaylistLoaded(playlist, filename);
					else
						broadcastPlaylistNotLoaded(filename);
				}
			}
			else if ("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				// Taken once into a local, so later changes to the shared field do not alter the
				// source partway through.
				final Playlist source = currentPlaylist;
				if (source != null)
				{
					final String playlistId = source.getId();
					final int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty test. If the flag is set, savePlaylist then
					// rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// A cancel that arrived before this intent ran ends the expand before any
					// resources are read.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());					
						return;
					}
					else if (source != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							playlistExpander = new PlaylistExpander(source.getId(), source.getTitle());
							if (playlistExpander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The source's description, repeat mode, current index and
								// playlist mode carry over to the expanded playlist before the
								// tracks are added.
								playlist = playlistExpander.setDescription(source.getDescription())
									.setRepeatMode(source.getRepeatMode())
									.setCurrentIndex(source.getCurrentIndex())
									.setPlaylistMode(source.getPlaylistMode())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
							
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);				
					}
					else if (playlist != null)
					{
						// The expanded broadcast sets the shared playlist before the optional save
						// runs. The status then moves from EXPANDED to SAVING and then to SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						broadcastPlaylistExpanded(playlist);

						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(currentPlaylist, intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns a playlist only when the file loaded, was not cancelled and is fresh. Every other
	 * outcome returns null, and the stored status says why.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;

		playlistLoader = new PlaylistFileStore();
		if (playlistLoader != null)
		{
			try 
			{
				// Age is measured from when the load began, not when it ended.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				
				if (!playlistLoader.isCancelled() && !playlistLoader.isFailed())
				{
					long age = now - playlistLoader.timestamp;
					// Example: with the one-day default, a file stamped 25 hours earlier has an
					// age of 90,000,000 ms. That exceeds 86,400,000, so it is STALE and null is
					// returned. A stamp in the future gives a negative age and is also STALE.
					if (maxAge > 0 && (age < 0 || age > maxAge))
						setStatus(PlaylistStatus.STALE);
					else
					{
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistLoader.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} 
			catch (FileNotFoundException e) 
			{
				// FileNotFoundException must be caught before IOException because it is a
				// subclass; it gets its own NOT_FOUND status.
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

	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replacing playlistLoader with the save store means onDestroy, seeing SAVING, leaves
			// it running.
			playlistLoader = new PlaylistFileStore(playlist);
			if (playlistLoader != null)
			{
				try 
				{
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Broadcast that it was saved
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
		}
		else 
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so the stored value is current before the next broadcast is
	 * sent and readStatus callers see the same status.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		// Write status to prefs
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.Audio83671.PlaylistManager", MODE_PRIVATE);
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
	
	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		if (playlist != null)
		{
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The shared playlist is set before sending, so a receiver calling getCurrentPlaylist
			// gets this one. Only the id travels in the intent.
			currentPlaylist = playlist;
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
			sendBroadcast(broadcastIntent);
		}
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename)
	{
		if (playlist != null)
		{
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.PLAYLIST_LOADED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcastIntent);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This is whatever loadPlaylist set, such as STALE or NOT_FOUND.
		broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers switch on this status name. The filename and playlist id are added only when
		// they are known.
		broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcastIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcastIntent);
	}

}
