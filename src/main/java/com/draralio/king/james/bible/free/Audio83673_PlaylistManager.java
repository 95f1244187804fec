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
 * Helper class to manage background loading, caching, and expanding of playlists.
 *
 * The app will call one of the following actions:
 *		ACTION_LOAD - use to load a Playlist from local storage (fails if not present)
 *      ACTION_EXPAND - use to expand the current playlist with track info from string array resources
 *		ACTION_SAVE - call after ACTION_EXPAND to store the expanded playlist to local storage
 */
public class Audio83673_PlaylistManager extends IntentService
{
		/**
		 * Each action string must equal the action set on the Intent that starts this service, or
		 * onHandleIntent ignores the request.
		 */
		private static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83673.PlaylistManager.action.LOAD";
		private static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83673.PlaylistManager.action.EXPAND";
		private static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83673.PlaylistManager.action.SAVE";
		private static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83673.PlaylistManager.action.CANCEL";

		/**
		 * Receivers tell results apart only by these action names, so a receiver that matches a
		 * different prefix never sees them.
		 */
		private static final String BCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.PLAYLIST_LOADED";
		private static final String BCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		private static final String BCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
		private static final String BCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.PLAYLIST_SAVED";
		private static final String BCAST_ERROR = "com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.ERROR";

		/**
		 * Extra keys are shared between the request intents and the result broadcasts, so sender
		 * and receiver must use the same string.
		 */
		private static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
		private static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
		private static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
		private static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
		private static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
		private static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
		private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		private static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

		private static final String PREF_PLAYLIST_MANAGER = "com.draralio.king.james.bible.free.Audio83673.PlaylistManager";

		private static final String PF_STATUS = "STATUS";

	/**
	 * Constant default value (1 day in milliseconds) for max age of locally stored files beyond which
	 * they are considered stale.
	 */
	private static final long DEFAULT_FILE_CACHE_MAX_AGE_MILLISECS = (1000 * 60 * 60 * 24);
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistFileStore playlistFileStore;
	private volatile PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives this service instance and receivers can read it through
	 * getCurrentPlaylist after a broadcast arrives.
	 */
	private static Playlist currentPlaylist = null;

	public Audio83673_PlaylistManager()
	{
		super("Audio83673_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A cancel request is handled here on the main thread, because onHandleIntent would only
		// see it after the current job has finished.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistFileStore != null)
			{
				// Marking the store as cancelled lets a load in progress be seen as cancelled by
				// the check after loadPlaylist returns.
				playlistFileStore.taskState = TaskState.CANCELLED;
			}
			if (playlistExpander != null)
			{
				playlistExpander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left running so that the file is not left half written; only loads
		// and pending work are cancelled.
		if ((status != PlaylistStatus.SAVING) && (playlistFileStore != null) &&
			(playlistFileStore.isRunning() || playlistFileStore.isPending()))
		{
			playlistFileStore.taskState = TaskState.CANCELLED;
		}
		if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending()))
		{
			playlistExpander.cancel();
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
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to one day; a value of zero or less turns the
				// staleness check off in loadPlaylist.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					DEFAULT_FILE_CACHE_MAX_AGE_MILLISECS);
				if ((filename == null) || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// The cancel check runs after loading, so a playlist that loaded before the
					// cancel arrived is still dropped.
					if (cancelled ||
						((playlistFileStore != null) && playlistFileStore.isCancelled()) ||
						((playlistExpander != null) && playlistExpander.isCancelled()))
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
								Intent broadcast = new Intent();
								broadcast.setAction(BCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(playlist);
								broadcast.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcast);
							}
						}
						else
						{
							//	Playlist could not be loaded from local storage
							Intent broadcast = new Intent();
							broadcast.setAction(BCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells the receiver whether the file was STALE, NOT_FOUND
							// or unreadable, since all three return a null playlist.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the playlist saved by an earlier load, so ACTION_EXPAND
				// with no current playlist ends in ERROR_EXPANDING.
				final Playlist playlist = getCurrentPlaylist();
				if (playlist != null)
				{
					final String playlistId = playlist.getId();
					// A resource id of 0 is never a valid id, so getStringArray throws if the
					// sender leaves out any of the four extras.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving after expansion; a null filename is
					// turned away later in savePlaylist.
					final boolean saveAfterExpanding = "".equals(filename) ? false :
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist newPlaylist = null;
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else if (playlist != null)
					{
						final Resources res = getResources();
						if (res != null)
						{
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (playlistExpander != null)
							{
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								newPlaylist = playlistExpander.setFolder(playlist.getFolder()).
									setRepeatMode(playlist.getRepeatMode()).
									setPlaylistMode(playlist.getPlaylistMode()).
									setDescription(playlist.getDescription()).
									addTracks(files, titles, descriptions, trackTypes).
									build();
							}
						}
					}
					// This checks the expander's own flag, because a cancel can arrive while
					// build() is running.
					if ((playlistExpander != null) && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (newPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction(BCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before the broadcast is sent, so a receiver
							// that calls getCurrentPlaylist gets the expanded one.
							setCurrentPlaylist(newPlaylist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
							sendBroadcast(broadcast);
						}
						if (saveAfterExpanding)
						{
							savePlaylist(newPlaylist, filename);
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
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current, so this action is meant to follow an
				// ACTION_EXPAND.
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
			}
		}
	}

	/**
	 * Tries to load a playlist from local storage and sets the status accordingly.
	 *
	 * @param filename The name of the local storage file to which a playlist was saved.
	 * @param maxAgeMillisecs The maximum age in milliseconds beyond which the local file is considered stale.
	 * @return The playlist or null if it could not be loaded from local storage.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
	{
		Playlist playlist = null;
		playlistFileStore = new PlaylistFileStore();
		if (playlistFileStore != null)
		{
			try
			{
				long timeMillisecs = System.currentTimeMillis();
				playlistFileStore.load(this, filename);
				if (!playlistFileStore.isCancelled() && !playlistFileStore.isFailed())
				{
					long ageMillisecs = timeMillisecs - playlistFileStore.timestamp;
					// A negative age means the saved time lies in the future, for example after
					// the clock was changed, and is treated as stale. Example: maxAge 86400000 and
					// age 90000000 gives STALE.
					if ((maxAgeMillisecs > 0) && ((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs)))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// The file is read only when it is fresh, so a stale file leaves the
						// playlist null and the caller broadcasts PLAYLIST_NOT_LOADED.
						playlist = playlistFileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistFileStore.isFailed())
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
	 * Reads the status that setStatus last saved in shared preferences, so other components can
	 * check it without binding to this service.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context)
	{
		PlaylistStatus existingStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefsPlaylistFileManager =
			context.getSharedPreferences(PREF_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if (prefsPlaylistFileManager != null)
		{
			if (prefsPlaylistFileManager.contains(PF_STATUS))
			{
				// valueOf throws if the stored name matches no PlaylistStatus constant, for
				// example after a constant is renamed.
				existingStatus = PlaylistStatus.valueOf(prefsPlaylistFileManager.getString(PF_STATUS,
					PlaylistStatus.UNKNOWN.name()));
			}
		}
		return existingStatus;
	}

	/**
	 * Set the current playlist being managed by this service.
	 *
	 * @param playlist The current playlist being managed by this service.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Get the current playlist being managed by this service.
	 *
	 * @return The current playlist being managed by this service.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Saves a playlist to local storage and sets the status accordingly.
	 *
	 * @param playlist The playlist to be saved to local storage.
	 * @param filename The name of the file into which the playlist will be saved.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		// Any failure, including a null playlist or an empty filename, falls through to the
		// ERROR_SAVING broadcast at the end.
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistFileStore = new PlaylistFileStore(playlist);
			if (playlistFileStore == null)
			{
				return;
			}
			try
			{
				playlistFileStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcast = new Intent();
				broadcast.setAction(BCAST_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcast);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// This is reached only when the save did not succeed, because the success path returns
		// early.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Set the current status both in this service and in shared preferences.
	 *
	 * @param newStatus The new status to set.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		final SharedPreferences prefsPlaylistFileManager = getSharedPreferences(PREF_PLAYLIST_MANAGER,
			Context.MODE_PRIVATE);
		if (prefsPlaylistFileManager != null)
		{
			SharedPreferences.Editor editor = prefsPlaylistFileManager.edit();
			if (editor != null)
			{
				editor.putString(PF_STATUS, newStatus.name());
				// commit writes synchronously, so the status can be read back from preferences as
				// soon as this call returns.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast a playlist error set by the latest call to setStatus.
	 *
	 * @param filename The name of the local storage file involved, or null.
	 * @param playlistId The ID of the playlist involved, or null.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(BCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read from the field, so setStatus must be called before this method or the
		// broadcast carries the old status.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}

	/**
	 * Convenience method that looks up the current status to see whether it is
	 * PlaylistStatus.EXPANDING.
	 *
	 * @param context The context of any object from which this method is called,
	 * required merely to access the Android shared preferences service.
	 * @return Returns true if the current status of this service is EXPANDING.
	 */
	static boolean isExpanding(final ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Convenience method that looks up the current status to see whether it is
	 * PlaylistStatus.LOADING or PlaylistStatus.EXPANDING.
	 *
	 * @param context The context of any object from which this method is called,
	 * required merely to access the Android shared preferences service.
	 * @return Returns true if the current status of this service is LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Convenience method that looks up the current status to see whether it is
	 * PlaylistStatus.SAVING or PlaylistStatus.EXPANDING.
	 *
	 * @param context The context of any object from which this method is called,
	 * required merely to access the Android shared preferences service.
	 * @return Returns true if the current status of this service is SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
}
