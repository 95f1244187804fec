package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Background service that loads, expands and saves the current playlist.
 * <p>
 * Its status is also written to SharedPreferences so that it can be read while the service is
 * not running.
 */
public class Audio83634_PlaylistManager extends IntentService
{
	/**
	 * Action strings are compared with equals() in onHandleIntent and onStartCommand, so senders
	 * must use these exact values.
	 */
	final static String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83634.PlaylistManager.action.LOAD";
	final static String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83634.PlaylistManager.action.EXPAND";
	final static String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83634.PlaylistManager.action.SAVE";
	final static String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83634.PlaylistManager.action.CANCEL";

	/**
	 * Set only by onStartCommand on the main thread and read by the worker thread in
	 * onHandleIntent, hence volatile.
	 */
	private volatile boolean cancelRequested;
	private volatile PlaylistFileStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives this service instance and the receivers can read it after a
	 * LOADED or EXPANDED broadcast.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Holds the most recently accessed (and maybe modified) {@linkplain Playlist}.
	 * 
	 * @return the current playlist, whether loaded or expanded.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file is fresh; status ends as FRESH, STALE, NOT_FOUND or
	 * ERROR_LOADING, or stays LOADING if the store reports cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxFileAge)
	{
		Playlist playlist = null;
		playlistStore = new PlaylistFileStore();
		if (playlistStore != null)
		{
			try
			{
				// A file older than maxFileAge (or with a timestamp in the future) is stale;
				// a non-positive maxFileAge accepts any file.
				long nowMs = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed())
				{
					// A timestamp in the future gives a negative age, which is treated as stale
					// unless maxFileAge is non-positive.
					long fileAgeMs = nowMs - playlistStore.timestamp;
					if (maxFileAge <= 0 || (fileAgeMs >= 0 && fileAgeMs <= maxFileAge))
					{
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistStore.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fnf)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the status that the PlaylistManager service last wrote to SharedPreferences.
	 * 
	 * @param context
	 *            the context whose SharedPreferences hold the status
	 * @return the last saved status, or UNKNOWN if none was saved
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.draralio.king.james.bible.free.Audio83634.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
			// valueOf throws IllegalArgumentException if the stored name no longer matches a
			// PlaylistStatus constant.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Replaces the playlist held in the state of this service.
	 * 
	 * @param playlist
	 *            the one to put in the service's state data (
	 *            {@link com.draralio.king.james.bible.free.Audio83634_PlaylistManager#currentPlaylist}
	 *            ).
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * On a null playlist or a null or empty filename nothing is written, and the status becomes
	 * ERROR_SAVING with an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// Starts true so that every path not reaching the end of the try block reports the error.
		boolean saveFailed = true;
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistFileStore(playlist);
			if (playlistStore != null)
			{
				try
				{
					playlistStore.save(this, filename);
					saveFailed = false;
					setStatus(PlaylistStatus.SAVED);
					Intent saved = new Intent();
					saved.setAction("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.PLAYLIST_SAVED");
					saved.addCategory(Intent.CATEGORY_DEFAULT);
					saved.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(saved);
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
		if (saveFailed)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			// playlistId is passed as null, so the ERROR broadcast for a failed save carries only
			// the status and filename.
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets the {@link PlaylistStatus} in the service's instance variable status and in SharedPreferences.
	 * @param status what to write out for the service's status
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.Audio83634.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("STATUS", status.name());
				// commit() writes synchronously, so readStatus in another component sees the new
				// status as soon as this returns.
				prefsEditor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		Intent error = new Intent();
		error.setAction("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the status field, so setStatus must run before this call for the broadcast to carry
		// the current state.
		error.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			error.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			error.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);			
		}
		sendBroadcast(error);
	}
	
	/**
	 * Returns true if the saved status says a playlist is being expanded, false otherwise.
	 * 
	 * @param context
	 *            the context whose SharedPreferences hold the status
	 * @return true if the class is expanding a playlist, false otherwise
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true if the saved status says a playlist is being loaded or expanded, false otherwise.
	 * 
	 * @param context
	 *            the context whose SharedPreferences hold the status
	 * @return true if the class is loading or expanding a playlist, false otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true if the saved status says a playlist is being saved or expanded, false otherwise.
	 * 
	 * @param context
	 *            the context whose SharedPreferences hold the status
	 * @return true if the class is saving or expanding a playlist, false otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as saving because an expansion can end with a save.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public Audio83634_PlaylistManager()
	{
		super("Audio83634_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Requesting explicitly a worker thread isn't necessary because IntentService already
		// creates one.
	}

	@Override
	public void onDestroy()
	{
		// Cancel an unfinished load unless a save is in progress.
		if (status != PlaylistStatus.SAVING)
		{
			// A running save is left alone so that the file is not left half written when the
			// service stops.
			if (this.playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
			{
				playlistStore.taskState = TaskState.CANCELLED;
			}
		}
		if (this.playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			this.playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// A missing extra defaults to a one-day limit; a value of zero or less accepts a
				// file of any age.
				long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
						TimeUnit.DAYS.toMillis(1));
				boolean filenameIsBad = (filename == null || "".equals(filename));
				if (filenameIsBad)
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked apart from this flag below, so a cancelled load
					// reports CANCELLED_LOADING and not PLAYLIST_NOT_LOADED.
					boolean failedLoading = (playlist == null || this.cancelRequested || 
							(this.playlistStore != null && this.playlistStore.isCancelled()) || 
							(this.playlistExpander != null && this.playlistExpander.isCancelled()));
					
					if (this.cancelRequested || 
							(this.playlistStore != null && this.playlistStore.isCancelled()) || 
							(this.playlistExpander != null && this.playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (failedLoading)
						{
							Intent error = new Intent();
							error.setAction("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							error.addCategory(Intent.CATEGORY_DEFAULT);
							// The status comes from loadPlaylist, for example STALE or NOT_FOUND,
							// so receivers can tell why no playlist was loaded.
							error.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
							error.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(error);
						}
						else if (playlist != null)
						{
							// status is set by loadPlaylist
							Intent loaded = new Intent();
							loaded.setAction("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast is sent so that receivers reading
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = playlist;						
							loaded.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loaded);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				String filename;
				Resources resources;
				Playlist expandedPlaylist = null;
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the playlist held in currentPlaylist, so a load or
				// setCurrentPlaylist must come first.
				Playlist playlist = Audio83634_PlaylistManager.getCurrentPlaylist();
				if (playlist != null)
				{
					String playlistId = playlist.getId(); 
					// A missing resource id extra defaults to 0, and getStringArray(0) throws
					// Resources.NotFoundException.
					int playlistTracksResId = intent.getIntExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					int trackTitlesResId = intent.getIntExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					int trackDescriptionsResId = intent.getIntExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					// A null filename passes this check, and savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean saveWhenExpanded = !"".equals(filename) && intent.getBooleanExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelRequested)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					}
					else if ((resources = getResources()) != null)
					{
						playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
						if (playlistExpander != null)
						{
							String[] playlistTracks = resources.getStringArray(playlistTracksResId);
							String[] trackTitles = resources.getStringArray(trackTitlesResId);
							String[] trackDescriptions = resources.getStringArray(trackDescriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							expandedPlaylist = playlistExpander.setDescription( playlist.getDescription() ).setRepeatMode( playlist.getRepeatMode() ).setPlaylistMode( playlist.getPlaylistMode() ).setCurrentIndex(playlist.getCurrentIndex())
									.addTracks( playlistTracks, trackTitles, trackDescriptions, trackTypes ).build();
						}
					}
					
					if (status != PlaylistStatus.CANCELLED_EXPANDING && playlistExpander != null && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (status != PlaylistStatus.CANCELLED_EXPANDING)
					{
						if (expandedPlaylist == null)
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
						else
						{
							setStatus(PlaylistStatus.EXPANDED);
							if (expandedPlaylist != null)
							{
								Intent expanded = new Intent();
								expanded.setAction(
										"com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								expanded.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast, as on load, so receivers see the
								// expanded playlist.
								currentPlaylist = expandedPlaylist;
								expanded.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
								sendBroadcast(expanded);
							}
							if (saveWhenExpanded)
							{
								savePlaylist(expandedPlaylist, filename);
							}
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				String filename = intent
						.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// A null currentPlaylist ends in ERROR_SAVING inside savePlaylist.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// CANCEL is handled here on the main thread because onHandleIntent runs queued intents one
		// at a time, so it could not stop one in progress.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			// The flag is never reset on this instance, so later intents handled before the
			// service stops are treated as cancelled.
			cancelRequested = true;

			// Mark any running load or expansion as cancelled.
			if (this.playlistStore != null)
			{
				this.playlistStore.taskState = TaskState.CANCELLED;
			}
			if (this.playlistExpander != null)
			{
				this.playlistExpander.cancel();
			}
			stopSelf();
		}

		// The cancel intent is still queued, and onHandleIntent ignores it when it arrives.
		return super.onStartCommand(intent, flags, startId);
	}

}
