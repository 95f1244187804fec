/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each result goes into a static current playlist shared with the rest of the process. The status
 * is held in a field and also persisted to private SharedPreferences, so other components can
 * query it through readStatus and the is… helpers. onHandleIntent picks a branch by action, drives
 * a PlaylistFileStore or PlaylistExpander, and announces each outcome with a broadcast carrying
 * the filename, playlist id or status name. Cancellation arrives through onStartCommand on the
 * main thread, which sets a flag and cancels the loader or expander that is in progress.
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
 * An {@link IntentService} that loads, expands and saves playlists on a
 * worker thread and reports the outcome through broadcasts.
 */
public class Audio83613_PlaylistManager extends IntentService {

  /**
   * Name of the private SharedPreferences file; the status enum name is stored in it under the
   * STATUS key.
   */
  private static final String PLAYLIST_MANAGER_PREFERENCES = "com.draralio.king.james.bible.free.Audio83613.PlaylistManager";
	private static final String STATUS = "STATUS";

  private static final String ACTION_LOAD = "com.draralio.king.james.bible.free.Audio83613.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.draralio.king.james.bible.free.Audio83613.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.draralio.king.james.bible.free.Audio83613.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.draralio.king.james.bible.free.Audio83613.PlaylistManager.action.CANCEL";

  private static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.ERROR";

  private static final String EXTRA_FILENAME = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_STATUS = "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  // One day
  private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

  public Audio83613_PlaylistManager() {
    super("Audio83613_PlaylistManager");
  }

  /**
   * Both fields are written by onHandleIntent on the worker thread and read by onStartCommand and
   * onDestroy on the main thread, hence volatile. loader is replaced by every load and every save,
   * so it always refers to the most recent file task.
   */
  private volatile PlaylistExpander expander;
  private volatile PlaylistFileStore loader;

  /**
   * Set by a CANCEL request and checked by the load and expand branches; the shown code only ever
   * assigns it true.
   */
  private volatile boolean cancelled;
  /**
   * In-memory copy of the last status set, used to fill EXTRA_STATUS in broadcasts without reading
   * preferences back.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Static so that a later EXPAND or SAVE request, and broadcast receivers in the same process,
   * can reach the playlist produced by an earlier request.
   */
  private static Playlist currentPlaylist;
  static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(final Playlist currentPlaylist) {
		Audio83613_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * The field is updated first, then the value is committed synchronously, so a readStatus call
	 * made after this returns sees the new status.
	 */
	private void setStatus(final PlaylistStatus status) {
    this.status = status;
    SharedPreferences pref = this.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, MODE_PRIVATE);
    if (pref != null) {
      SharedPreferences.Editor edit = pref.edit();
      if (edit != null) {
        edit.putString(STATUS, status.name());
        edit.commit();
      }
    }
  }
  
	/**
	 * Returns UNKNOWN when there are no preferences or no STATUS key; otherwise it parses the
	 * stored name with valueOf, which throws on a name that is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences pref = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, MODE_PRIVATE);
		if (pref != null) {
			if (pref.contains(STATUS)) {
				String stringStatus = pref.getString(STATUS, playlistStatus.name());
				playlistStatus = PlaylistStatus.valueOf(stringStatus);
			}
		}
		return playlistStatus;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts in both groups, so during an expansion both isLoadingOrExpanding and
	 * isSavingOrExpanding return true.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * The status name is always attached; filename and playlist id are added only when non-null,
	 * so a receiver can tell which request failed.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent launcher = new Intent();
		launcher.setAction(BROADCAST_ERROR);
		launcher.addCategory(Intent.CATEGORY_DEFAULT);
		launcher.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			launcher.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			launcher.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(launcher);
	}

  /**
   * Returns null on cancel, failure, a stale file or a missing file. Status becomes ERROR_LOADING,
   * STALE or NOT_FOUND in those cases, and FRESH with the playlist on success. A cancelled load
   * that did not fail leaves the status unchanged for the caller to set.
   */
  private Playlist loadPlaylist(String filename, long maxFileAgeMs) {
    Playlist playlist = null;
    loader = new PlaylistFileStore();
    if (loader == null) {
      return playlist;
    }
    try {
      // Taken before the read, so the file's age is measured against the moment the load began.
      long nowMs = System.currentTimeMillis();
      loader.load(this, filename);
      if (loader.isCancelled() || loader.isFailed()) {
        if (loader.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      // Example: with the default max of 86,400,000 ms, a timestamp 90,000,000 ms old gives
      // fileAgeMs 90,000,000, which is over the max, so the result is STALE. A timestamp in the
      // future gives a negative age and is also STALE. A max of 0 or less skips the check.
      long fileAgeMs = nowMs - loader.timestamp;
      if (maxFileAgeMs > 0
              && (fileAgeMs < 0 || fileAgeMs > maxFileAgeMs)) {
        setStatus(PlaylistStatus.STALE);
        return playlist;
      }
      playlist = loader.getPlaylist(this);
      setStatus(PlaylistStatus.FRESH);
    } catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }

  /**
   * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error broadcast.
   * Otherwise it writes through a store wrapping the playlist and ends as SAVED with a
   * PLAYLIST_SAVED broadcast, or as ERROR_SAVING with an error broadcast on IOException.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null
            || filename == null
            || ("").equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);

    // Assigning loader makes the save visible to onStartCommand and onDestroy; onDestroy leaves it
    // running while the status is SAVING.
    loader = new PlaylistFileStore(playlist);
    if (loader == null) {
      return;
    }
    try {
    	loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      final Intent launcher = new Intent();
			launcher.setAction(BROADCAST_PLAYLIST_SAVED);
			launcher.addCategory(Intent.CATEGORY_DEFAULT);
      launcher.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(launcher);
    } catch (IOException e) {
      e.printStackTrace();
    	setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String playlistFilename = null;
    String currentPlaylistId = null;
    Playlist playlist = null;

    if (intent != null) {
      final String action = intent.getAction();

      if (ACTION_LOAD.equals(action)) {
        // Requesting a new file to load
        setStatus(PlaylistStatus.LOADING);
        playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
        // The default of one day applies when the request carries no max age.
        long maxFileAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
        if (playlistFilename == null || ("").equals(playlistFilename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(playlistFilename, null);
        } else {
          playlist = loadPlaylist(playlistFilename, maxFileAge);
          // Cancellation is tested after the load returns. The service flag, the loader's state,
          // or the state of an expander left from an earlier expand all count. Any of them gives
          // CANCELLED_LOADING and an error broadcast, even if a playlist was read.
          if (cancelled
                  || (loader != null && loader.isCancelled())
                  || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(playlistFilename, null);
          } else if (playlist == null) {
          	final Intent launcher = new Intent();
						launcher.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						launcher.addCategory(Intent.CATEGORY_DEFAULT);
						launcher.putExtra(EXTRA_STATUS, status.name());
            launcher.putExtra(EXTRA_FILENAME, playlistFilename);
						sendBroadcast(launcher);
          } else if (playlistFilename != null) {
          	final Intent launcher = new Intent();
						launcher.setAction(BROADCAST_PLAYLIST_LOADED);
						launcher.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is stored before the broadcast is sent, so receivers
						// calling getCurrentPlaylist see the new one.
						setCurrentPlaylist(playlist);
            launcher.putExtra(EXTRA_FILENAME, playlistFilename);
            sendBroadcast(launcher);
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        // Expanding the current playlist with tracks from string-array resources
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion needs a playlist left by an earlier load or expand; without one the status
        // ends as ERROR_EXPANDING and the error broadcast carries no id.
        playlist = getCurrentPlaylist();
        if (playlist != null) {
          currentPlaylistId = playlist.getId();
          // Absent resource ids default to 0.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
          // True only when SAVE_AFTER_EXPANDING is set and the filename is not empty. A null
          // filename passes this test and is then refused by savePlaylist with ERROR_SAVING.
          boolean thenSave = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          // A cancel received before the build returns early, so the current playlist is left
          // unchanged.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            playlist = null;
            return;
          } else {
            Resources resources = getResources();
            if (resources != null) {
            	// The new playlist keeps the old id and name, and copies its current index,
            	// description, repeat mode and playlist mode before the tracks from the four
            	// resource arrays are added.
            	expander = new PlaylistExpander(playlist.getId(), playlist.getName());
            	if (expander != null) {
            		String[] files = resources.getStringArray(filesResId);
            		String[] titles = resources.getStringArray(titlesResId);
            		String[] descriptions = resources.getStringArray(descriptionsResId);
            		String[] trackTypes = resources.getStringArray(trackTypesResId);
            		playlist = expander.setCurrentIndex(playlist.getCurrentIndex())
            				.setDescription(playlist.getDescription())
            				.setRepeatMode(playlist.getRepeatMode())
            				.setPlaylistMode(playlist.getPlaylistMode())
            				.addTracks(files, titles, descriptions, trackTypes)
            				.build();
            	} else {
            		playlist = null;
            	}
            } else {
            	playlist = null;
            }
          }
          // The expander's cancel state is checked first, so a CANCEL during the build reports
          // CANCELLED_EXPANDING even if build returned a playlist.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylistId);
          } else if (playlist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, currentPlaylistId);
          } else {
          	// EXPANDED is set and broadcast before the optional save, which then moves the status
          	// through SAVING to SAVED or ERROR_SAVING and sends its own broadcast.
          	setStatus(PlaylistStatus.EXPANDED);
          	if (playlist != null) {
          		final Intent launcher = new Intent();
							launcher.setAction(BROADCAST_PLAYLIST_EXPANDED);
							launcher.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
              launcher.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
              sendBroadcast(launcher);
            }
          	if (thenSave) {
          		savePlaylist(playlist, saveFilename);
          	}
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // Saving a playlist to a file
        setStatus(PlaylistStatus.SAVING);
        // A save always writes the static current playlist; when there is none, savePlaylist
        // reports ERROR_SAVING.
        playlist = getCurrentPlaylist();
        String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, saveFilename);
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        // First set the "cancelled" attribute
        cancelled = true;
        // Now cancel any operations in progress
        if (loader != null) {
          // The file task is cancelled by writing its state directly; the expander is cancelled
          // through its own method.
          loader.taskState = TaskState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Stopping the service leads to onDestroy, which repeats the cancellation for any task
        // still pending or running.
        this.stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Prepare to handle requests
   */
  @Override
  public void onCreate() {
    super.onCreate();
  }


  /**
   * loader may hold a save task as well as a load, so checking SAVING keeps a save that is in
   * progress from being cancelled.
   */
  @Override
  public void onDestroy() {
    // Cancel a pending or running load unless a file is being saved,
    // and always cancel a pending or running expansion.
    if (status != PlaylistStatus.SAVING
            && loader != null
            && (loader.isPending() || loader.isRunning())) {
      loader.taskState = TaskState.CANCELLED;
    }
    if (expander != null
            && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
  	// Always call the superclass
    super.onDestroy();
  }
}
