/*
 * Runs playlist loading, expanding and saving as queued background requests, with onHandleIntent
 * choosing the work from the intent action. A LOAD reads a PlaylistFileStore and rejects it when
 * it is older than the allowed age. An EXPAND builds a new playlist from the current one plus
 * tracks taken from string-array resources, and may then save it. A SAVE writes the current
 * playlist. Each step records its PlaylistStatus in private shared preferences, which the static
 * is* helpers read back, and reports outcomes by broadcast. The resulting playlist is kept in a
 * static field for receivers to read, while a CANCEL is caught in onStartCommand so it can stop
 * work that is already running.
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

public class Audio83672_PlaylistManager extends IntentService
{
	/**
	 * Holds the store for the latest load or save. It is volatile because onStartCommand marks it
	 * cancelled on the main thread while onHandleIntent uses it on the worker thread.
	 */
	private volatile PlaylistFileStore	playlistFile;
	/**
	 * Set only by CANCEL in onStartCommand and never reset in this class, so any later LOAD or
	 * EXPAND handled by the same instance ends as cancelled.
	 */
	private volatile boolean			cancelled;
	private volatile PlaylistExpander	playlistExpander;
	/**
	 * Mirrors the value that setStatus last persisted, and broadcasts report it as their STATUS
	 * extra.
	 */
	private volatile PlaylistStatus		status	= PlaylistStatus.UNKNOWN;
	/**
	 * Holds the result of the last successful LOAD or EXPAND. The broadcasts carry only a filename
	 * or id, so receivers fetch the playlist itself through getCurrentPlaylist.
	 */
	private static Playlist				currentPlaylist;

	
	public Audio83672_PlaylistManager()
	{
		super("Audio83672_PlaylistManager");
	}

	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	

	/**
	 * Returns the stored playlist only when loading succeeds and passes the age check, setting
	 * FRESH. Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or with
	 * LOADING left unchanged when the store was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist loadedPlaylist = null;
		playlistFile = new PlaylistFileStore();

		if (playlistFile != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);

				if (!playlistFile.isCancelled() && !playlistFile.isFailed())
				{
					// Example: with maxAge 86400000 and a timestamp 90000000 ms before now,
					// ageMillis is 90000000, so the playlist is STALE and null is returned. A
					// timestamp later than now gives a negative age, which also counts as stale,
					// and a maxAge of zero or less turns the check off.
					long ageMillis = now - playlistFile.timestamp;

					if (maxAge > 0 && (ageMillis < 0 || ageMillis > maxAge))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						loadedPlaylist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistFile.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException notFound)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}
	
	
	/**
	 * Reads the persisted status, so other components can query it through a ContextWrapper alone.
	 * It returns UNKNOWN when nothing is stored, and Enum.valueOf throws IllegalArgumentException
	 * if the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.draralio.king.james.bible.free.Audio83672.PlaylistManager",
				Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}


	/**
	 * Needs a non-null playlist and a non-empty filename. Success sets SAVED, broadcasts
	 * PLAYLIST_SAVED and returns early. Every other path, including an IOException, falls through
	 * to ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);

			Intent broadcast;
			playlistFile = new PlaylistFileStore(playlist);

			if (playlistFile != null)
			{
				try
				{
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcast = new Intent();
					broadcast.setAction("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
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
	 * Updates the field and then persists the name. commit writes synchronously, so a readStatus
	 * call made afterwards sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;

		SharedPreferences prefs = this.getSharedPreferences("com.draralio.king.james.bible.free.Audio83672.PlaylistManager",
				Context.MODE_PRIVATE);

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
	 * The STATUS extra comes from the field, so callers set the failing status before calling
	 * this.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());

		if (filename != null)
			broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);

		if (playlistId != null)
			broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		sendBroadcast(broadcast);
	}

	
	/**
	 * Reads only the persisted status, so this works without a reference to the running service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	
	/**
	 * Also reports true during EXPANDING, and isSaving below does the same.
	 */
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	
	/**
	 * Cancels pending or running work on teardown. The file store is skipped while the status is
	 * SAVING, so a save in progress is not marked cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
			playlistFile.taskState = TaskState.CANCELLED;

		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();

		super.onDestroy();
	}

	
	/**
	 * Runs on the IntentService worker thread, which handles one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.action.LOAD".equals(action))
			{
				// LOADING is persisted first so that isLoading reports true while the file is
				// read.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// The default of 86400000 ms equals 24 hours.
				long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if (filename != null && !"".equals(filename))
				{
					Intent broadcast;
					Playlist playlist = loadPlaylist(filename, maxAge);

					// Cancellation is checked after the load returns and takes priority over any
					// playlist it produced.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								broadcast = new Intent();
								broadcast.setAction("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The static field is published before sending, so receivers
								// calling getCurrentPlaylist see the new playlist.
								currentPlaylist = playlist;
								broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						}
						else
						{
							broadcast = new Intent();
							broadcast.setAction("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The STATUS extra tells receivers why nothing loaded, for example
							// STALE or NOT_FOUND.
							broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.action.EXPAND".equals(action))
			{
				// EXPANDING is persisted first, so isLoading, isSaving and isExpanding all report
				// true until the expand ends.
				setStatus(PlaylistStatus.EXPANDING);
				Intent broadcast;
				Playlist newPlaylist = null;
				Playlist newerPlaylist = null;
				// Builds from the playlist of the last LOAD or EXPAND. When there is none, it ends
				// with ERROR_EXPANDING and an ERROR broadcast that has no id.
				Playlist playlist = currentPlaylist;
				String templatePlaylistId;

				if (playlist != null)
				{
					templatePlaylistId = playlist.getId();
					// Each of the four res id extras is passed straight to getStringArray, so the
					// caller must supply a string-array resource id for every one.
					int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					int trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					// Example: a null filename passes the empty check, so saving depends only on
					// the boolean extra. savePlaylist then rejects the null name and reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled)
					{
						newerPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else if (playlist != null)
					{
						Resources res = getResources();

						if (res != null)
						{
							// The expander copies the template's id, name, description, repeat
							// mode, playlist mode and current index, then adds tracks built from
							// the four arrays.
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());

							if (playlistExpander != null)
							{
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								newPlaylist = playlistExpander.setDescription(playlist.getDescription()).setRepeatMode(playlist.getRepeatMode())
										.setPlaylistMode(playlist.getPlaylistMode()).setCurrentIndex(playlist.getCurrentIndex())
										.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					else
					{
						newerPlaylist = null;
					}

					// A CANCEL that arrives during the build wins over any playlist the build
					// already produced.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
						newerPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templatePlaylistId);
					}
					else if (newPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						newerPlaylist = newPlaylist;

						if (newerPlaylist != null)
						{
							broadcast = new Intent();
							broadcast.setAction("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = newerPlaylist;
							broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", newerPlaylist.getId());
							sendBroadcast(broadcast);
						}

						// Saving runs after the EXPANDED broadcast, so the status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(newerPlaylist, filename);
					}
					else
					{
						newerPlaylist = null;
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, templatePlaylistId);
					}
				}
				else
				{
					newerPlaylist = null;
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist the last LOAD or EXPAND left, and a null playlist ends
				// in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.action.CANCEL".equals(action))
			{
			}
		}
	}

	
	/**
	 * Runs on the main thread before the intent is queued, which lets a CANCEL reach work that
	 * onHandleIntent is still running for an earlier intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			if ("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;

				if (playlistFile != null)
					playlistFile.taskState = TaskState.CANCELLED;

				if (playlistExpander != null)
					playlistExpander.cancel();

				// Cancel flags are set before stopping so that the running handler sees them when
				// its current step returns.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
