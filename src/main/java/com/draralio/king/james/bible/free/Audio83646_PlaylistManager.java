/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread, one intent at a
 * time, and reports each outcome by broadcast. onHandleIntent dispatches the LOAD, EXPAND and SAVE
 * actions to loadPlaylist, a PlaylistExpander and savePlaylist, and passes results through the
 * static currentPlaylist that other classes read and set. Every stage change goes through
 * setStatus, which also persists the status in shared preferences so the static readStatus helpers
 * can query it from any ContextWrapper. CANCEL is acted on in onStartCommand, before the intent is
 * queued, so it can flag and cancel work that is already running.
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

public class Audio83646_PlaylistManager
  extends IntentService
{
  /**
   * Shared by every instance and by callers of the static accessors; LOAD and EXPAND replace it on
   * success and SAVE writes it out.
   */
  private static Playlist currentPlaylist;
  /**
   * Set on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
   * nothing resets it, so it holds for the rest of this instance's life.
   */
  private volatile boolean cancelled;
  /**
   * Kept in a field so onStartCommand and onDestroy can cancel the expansion in progress.
   */
  private volatile PlaylistExpander expander;
  /**
   * Kept in a field so onStartCommand and onDestroy can mark the load or save in progress as
   * cancelled.
   */
  private volatile PlaylistFileStore fileStore;
  /**
   * In-memory copy of the last status; setStatus keeps it in step with the preference, and
   * broadcasts report its name.
   */
  private volatile PlaylistStatus status;
  
  public Audio83646_PlaylistManager()
  {
    super("Audio83646_PlaylistManager");
    this.status = PlaylistStatus.UNKNOWN;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Returns the stored playlist only if it loaded without cancellation or failure and is fresh
   * enough, setting FRESH; otherwise returns null with STALE, NOT_FOUND or ERROR_LOADING set, or
   * with the status left at LOADING when the store was cancelled.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist playlist = null;
    this.fileStore = new PlaylistFileStore();
    if (this.fileStore != null) {
      try
      {
        // Taken before load, so the age is measured from when loading began.
        long now = System.currentTimeMillis();
        this.fileStore.load(this, fileName);
        if ((!this.fileStore.isCancelled()) && (!this.fileStore.isFailed()))
        {
          // For example, with the default max age of 86400000 ms, a file stamped 90000000 ms
          // before now is STALE, and a timestamp later than now gives a negative age, which is
          // also STALE.
          long age = now - this.fileStore.timestamp;
          // a non-positive max age accepts any stored playlist
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            playlist = this.fileStore.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
        else if (this.fileStore.isFailed())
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
   * Reads the status persisted by setStatus and falls back to UNKNOWN when the preference was
   * never written; valueOf throws if the stored name is not a PlaylistStatus constant.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper)
  {
    PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = wrapper.getSharedPreferences("com.draralio.king.james.bible.free.Audio83646.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return defaultStatus;
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Writes the playlist to fileName and broadcasts PLAYLIST_SAVED; a null playlist, a null or
   * empty name, or an IOException each end in ERROR_SAVING and an error broadcast carrying the
   * file name.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.fileStore = new PlaylistFileStore(playlist);
      if (this.fileStore == null) {
        return;
      }
      try
      {
        this.fileStore.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        Intent savedIntent = new Intent();
        savedIntent.setAction("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.PLAYLIST_SAVED");
        savedIntent.addCategory("android.intent.category.DEFAULT");
        savedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
        sendBroadcast(savedIntent);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * Updates the field and commits the name synchronously, so a readStatus call from another
   * component sees the new value once this returns.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.Audio83646.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("STATUS", newStatus.name());
        editor.commit();
      }
    }
  }
  
  /**
   * Sends the current status name, plus whichever of file name and playlist id are non-null, so
   * receivers can tell which stage failed and for what.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent errorIntent = new Intent();
    errorIntent.setAction("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory("android.intent.category.DEFAULT");
    errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      errorIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(errorIntent);
  }

  /**
   * These helpers read the persisted status rather than an instance field, so they need no running
   * service and report the last state any instance wrote.
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = readStatus(wrapper);
    return (current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = readStatus(wrapper);
    return (current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING);
  }
  
  public void onCreate()
  {
    super.onCreate();
  }
  
  /**
   * Cancels an unfinished load or expansion; while the status is SAVING the file store is not
   * marked cancelled.
   */
  public void onDestroy()
  {
    if ((this.status != PlaylistStatus.SAVING) && (this.fileStore != null) && ((this.fileStore.isPending()) || (this.fileStore.isRunning()))) {
      this.fileStore.taskState = TaskState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
        // Defaults to 86400000 ms, one day, when the intent carries no max age.
        long maxAgeMillis = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName != null) && (!"".equals(fileName)))
        {
          Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
          // A CANCEL received during the load, or a cancelled store or expander, turns the outcome
          // into CANCELLED_LOADING instead of a result broadcast.
          if ((!this.cancelled) && ((this.fileStore == null) || (!this.fileStore.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory("android.intent.category.DEFAULT");
                // Published before the broadcast, so a receiver that calls getCurrentPlaylist sees
                // the new playlist.
                currentPlaylist = playlist;
                loadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(loadedIntent);
              }
            }
            else
            {
              // A null result without cancellation, such as STALE or NOT_FOUND, is reported
              // together with the status that loadPlaylist set.
              Intent notLoadedIntent = new Intent();
              notLoadedIntent.setAction("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              notLoadedIntent.addCategory("android.intent.category.DEFAULT");
              notLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", this.status.name());
              notLoadedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
              sendBroadcast(notLoadedIntent);
            }
          }
          else
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          }
        }
        else
        {
          // A missing or empty file name fails before any file access.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
      }
      else if ("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist source = currentPlaylist;
        if (source != null)
        {
          String playlistId = source.getId();
          // Each resource id defaults to 0 when absent, and Resources.getStringArray throws for an
          // id it cannot find.
          int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
          boolean saveAfterExpanding = false;
          // Saving follows expansion only when requested and the name is not empty; a null name
          // still passes this test, and savePlaylist then reports ERROR_SAVING.
          if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
            saveAfterExpanding = true;
          }
          Playlist playlist;
          // A CANCEL that arrived earlier stops expansion before any resource is read.
          if (this.cancelled)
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
              this.expander = new PlaylistExpander(source.getId(), source.getTitle());
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // Copies folder, repeat mode, playlist mode and current index from the source so
                // the expanded playlist keeps the source's position and settings, then appends the
                // tracks from the four arrays.
                playlist = this.expander.setFolder(source.getFolder()).setRepeatMode(source.getRepeatMode()).setPlaylistMode(source.getPlaylistMode()).setCurrentIndex(source.getCurrentIndex())
                    .addTracks(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                playlist = null;
              }
            }
            else
            {
              playlist = null;
            }
          }
          else
          {
            playlist = null;
          }
          // Cancellation is checked first, so a playlist built by a cancelled expander is
          // discarded.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (playlist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            if (playlist != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = playlist;
              expandedIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
              sendBroadcast(expandedIntent);
            }
            // Runs after the EXPANDED broadcast, so the status then moves on to SAVING and ends at
            // SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
              savePlaylist(playlist, fileName);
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
      else if ("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.action.SAVE".equals(action))
      {
        // Writes whatever currentPlaylist holds at this moment; a null playlist yields
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.action.CANCEL".equals(action))
      {
        // cancelling is handled in onStartCommand
      }
    }
  }
  
  /**
   * Runs on the main thread for each start request, ahead of the worker queue, so a CANCEL takes
   * effect while an earlier intent is still being handled; the CANCEL intent is still passed to
   * super and reaches onHandleIntent, where it takes no action.
   */
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.fileStore != null) {
        this.fileStore.taskState = TaskState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
