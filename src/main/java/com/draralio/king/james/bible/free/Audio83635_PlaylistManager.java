/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the job by intent action and reporting each outcome as a broadcast. Finished playlists
 * pass between requests and to other components through the static currentPlaylist. LOAD and
 * EXPAND set it, and EXPAND and SAVE read it, so those two need an earlier load or a call to
 * setCurrentPlaylist. Every step records a PlaylistStatus through setStatus, both in a field and
 * in private SharedPreferences, which the static readStatus helpers query. A CANCEL intent is
 * acted on in onStartCommand on the main thread, marking the active store and expander cancelled
 * without waiting for queued work.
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

public class Audio83635_PlaylistManager extends IntentService
{
	/**
	 * Static, so it outlives any one service instance and getCurrentPlaylist works without one;
	 * set by a successful LOAD or EXPAND and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Replaced by each load and save; volatile because onDestroy and onStartCommand, on the main
	 * thread, mark it cancelled while the worker thread uses it.
	 */
	private volatile PlaylistFileStore store;
	/**
	 * Shared across threads like store; created by each EXPAND that has a current playlist and
	 * resources.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set by CANCEL and never cleared, so for the rest of this instance every LOAD of a named file
	 * ends as CANCELLED_LOADING and every EXPAND with a current playlist ends as
	 * CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status set; broadcasts copy it, and onDestroy leaves the store alone while it is
	 * SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	public Audio83635_PlaylistManager()
	{
		super("Audio83635_PlaylistManager");
	}

	/**
	 * Loads filename into a new store and returns its playlist only when the save is recent
	 * enough; otherwise returns null, having set STALE, NOT_FOUND or ERROR_LOADING. A maximumAge
	 * of zero or less turns the age check off.
	 */
	private Playlist loadPlaylist(String filename, long maximumAge)
	{
		/* Try to load playlist from a save file. */
		Playlist playlist = null;
		store = new PlaylistFileStore();

		if (store != null)
		{
			try
			{
				// Read before load, so the age counts from when the request started rather than
				// from when the read finished.
				long now = System.currentTimeMillis();

				store.load(this, filename);
				// A store that was cancelled without failing sets no status here; the caller sees
				// isCancelled and reports CANCELLED_LOADING.
				if (!store.isCancelled() && !store.isFailed())
				{
					long age = now - store.timestamp;

					// A timestamp in the future gives a negative age and is also treated as stale.
					// Example with the default one-day limit of 86,400,000 ms: a save made 25
					// hours earlier has age 90,000,000, which is over the limit, so status becomes
					// STALE and null is returned.
					if (maximumAge > 0 && (age < 0 || age > maximumAge))
					{
						/* We don't use stale playlists. */
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (store.isFailed())
				{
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
		}

		return playlist;
	}

	/**
	 * Gets the status of the service at the time of the last update.
	 *
	 * @return The PlaylistStatus code previously saved.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(
				"com.draralio.king.james.bible.free.Audio83635.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS"))
		{
			// valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
			// name; setStatus writes only name() values under this key.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static boolean isLoading(ContextWrapper ctx)
	{
		// LOADING and EXPANDING both count as loading.
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper ctx)
	{
		// EXPANDING counts as saving as well as loading, since an expand can end in a save.
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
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

	@Override
	public void onDestroy()
	{
		// While a save is running the store is left to finish; the expander is cancelled whatever
		// the status.
		if (status != PlaylistStatus.SAVING)
		{
			if (store != null && (store.isPending() || store.isRunning()))
			{
				store.taskState = TaskState.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			// Handled here because onHandleIntent takes queued intents one at a time, so it would
			// see CANCEL only after the current job ended.
			if ("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (store != null)
				{
					store.taskState = TaskState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// super.onStartCommand below still queues this intent; its branch in
				// onHandleIntent does nothing.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			// CANCEL was already acted on in onStartCommand.
			if ("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.action.CANCEL".equals(action))
			{
			}
			else if ("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.action.LOAD".equals(action))
			{
				/* Load playlist from store. */
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent
						.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
				// Defaults to one day: 1000 × 60 × 60 × 24 = 86,400,000 ms.
				long maximumAge = intent.getLongExtra(
						"com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", (1000L * 60L
								* 60L * 24L));

				// An ERROR broadcast follows; a null name leaves out the FILENAME extra.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maximumAge);
					// Checks the flag, the store used by this load, and any expander left from an
					// earlier EXPAND.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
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
								/* Notify clients of loaded playlist. */
								Intent localIntent = new Intent();
								localIntent.setAction("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.PLAYLIST_LOADED");
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast so receivers calling getCurrentPlaylist
								// find the new playlist.
								currentPlaylist = playlist;
								localIntent
										.putExtra(
												"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
												filename);
								sendBroadcast(localIntent);
							}
						}
						else
						{
							/* Notify clients of failed loaded playlist. */
							Intent localIntent = new Intent();
							localIntent.setAction("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
							// clients can tell why loading failed.
							localIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS",
									status.name());
							localIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
									filename);
							sendBroadcast(localIntent);
						}
					}
				}
			}
			else if ("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.action.EXPAND".equals(action))
			{
				/* Expand playlist using service. */
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;

				/*
				 * The "Expand" intent draws info from the current playlist, loaded
				 * by a previous "Load" intent.
				 */
				Playlist current = currentPlaylist;

				if (current != null)
				{
					String playlistId = current.getId();
					// Each of the four extras must name a string-array resource; all are read with
					// getStringArray below and passed to addTracks together.
					int filesResId = intent.getIntExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descResId = intent.getIntExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent
							.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
					// Saving needs SAVE_AFTER_EXPANDING set to true and a filename other than "";
					// savePlaylist also rejects a null one.
					boolean save = (!"".equals(filename) && intent
							.getBooleanExtra(
									"com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false));

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
						return;
					}
					else if (current != null)
					{
						/* Expand the current playlist. */
						Resources res = getResources();

						if (res != null)
						{
							// Builds a new playlist with the current one's id, name, folder, modes
							// and description, plus tracks from the four resource arrays.
							expander = new PlaylistExpander(current.getId(), current.getName());
							if (expander != null)
							{
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descResId);
								String[] types = res.getStringArray(typesResId);

								playlist = expander.setFolder(current.getFolder()).setPlaylistMode(current.getPlaylistMode())
										.setRepeatMode(current.getRepeatMode()).setDescription(current.getDescription())
										.addTracks(files, titles, descriptions, types).build();
							}
						}
					}

					// Cancellation takes priority even when build returned a playlist.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null)
						{
							/* Notify clients of expanded playlist. */
							Intent localIntent = new Intent();
							localIntent.setAction("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, as in LOAD.
							currentPlaylist = playlist;
							localIntent.putExtra(
									"com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());
							sendBroadcast(localIntent);
						}

						// Runs after the EXPANDED broadcast, moving status on to SAVING and then
						// SAVED or ERROR_SAVING.
						if (save)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// With no earlier load there is nothing to expand; the error broadcast carries
					// neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.action.SAVE".equals(action))
			{
				/* Save playlist to store. */
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; a null playlist or filename ends as
				// ERROR_SAVING.
				savePlaylist(currentPlaylist,
						intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"));
			}
		}
	}

	/**
	 * Writes the playlist through a new PlaylistFileStore and broadcasts PLAYLIST_SAVED; a null
	 * playlist, a null or empty filename, or an IOException ends in ERROR_SAVING plus an ERROR
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			// Set again here for the EXPAND path, which calls this without going through SAVE;
			// onDestroy reads it to spare the store.
			setStatus(PlaylistStatus.SAVING);
			// Replacing store lets onDestroy and CANCEL reach the save in progress.
			store = new PlaylistFileStore(playlist);
			if (store == null)
			{
				return;
			}

			try
			{
				/* Save playlist to the store. */
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				/* Notify clients of saved playlist. */
				Intent localIntent = new Intent();
				localIntent.setAction("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.PLAYLIST_SAVED");
				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				localIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(localIntent);

				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Copies the status field into the broadcast, so callers must set the status first; every
	 * caller here does.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		/* Notify clients of playlist error. */
		Intent localIntent = new Intent();
		localIntent.setAction("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());

		if (filename != null)
		{
			localIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistId != null)
		{
			localIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(localIntent);
	}

	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;

		/* Save status to shared preferences. */
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.Audio83635.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so readStatus sees the new value once this returns.
				editor.commit();
			}
		}
	}
}
