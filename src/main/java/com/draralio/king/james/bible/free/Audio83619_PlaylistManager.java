/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a stored
 * playlist and checks its age, EXPAND builds a full playlist from string-array resources, and SAVE
 * writes the current playlist to a file. CANCEL is acted on in onStartCommand on the main thread,
 * so it can stop work that is already running. Each step records its status both in a field and in
 * SharedPreferences, so the static helpers can report progress from any ContextWrapper. Results go
 * out as broadcasts that carry only a file name, a playlist id or a status. The playlist itself is
 * passed through the static current playlist, so EXPAND and SAVE need an earlier LOAD or
 * setCurrentPlaylist.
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

public class Audio83619_PlaylistManager extends IntentService {
 public Audio83619_PlaylistManager() {
  super("Audio83619_PlaylistManager");
 }
 /**
  * Static, so it is shared across service instances and with receivers; broadcasts never carry the
  * playlist itself, so receivers read it from here.
  */
 private static Playlist currentPlaylist;
 /**
  * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent runs
  * on the worker thread.
  */
 private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
 private volatile PlaylistFileStore storage;
 private volatile PlaylistExpander expander;
 /**
  * Only set, by a CANCEL request, and it stays true for the rest of this service instance's life.
  */
 private volatile boolean cancelRequested;
 static Playlist getCurrentPlaylist() {
  return currentPlaylist;
 }	
 /**
  * Returns the playlist only when the load was neither cancelled nor failed and the data is fresh;
  * otherwise it returns null with STALE, NOT_FOUND or ERROR_LOADING recorded. A cancelled load
  * sets no status here, so the caller's LOADING stays until the caller checks cancellation.
  */
 private Playlist loadPlaylist(String fileName, long maxAge) {
  Playlist p = null;
  storage = new PlaylistFileStore();
  if (storage != null) {
   try {
    // The time is taken before loading, so the time the load takes does not count toward the age.
    long now = System.currentTimeMillis();
    storage.load(this, fileName);
    if (!storage.isCancelled() && !storage.isFailed()) {
     // With the default 86,400,000 ms limit, data stored two hours ago has an age of 7,200,000 and
     // is FRESH. A timestamp in the future gives a negative age, which counts as STALE unless
     // maxAge is 0 or less.
     long age = now - storage.timestamp;
     // a non-positive max age means the stored playlist never goes stale
     if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
      p = storage.getPlaylist(this);
      setStatus(PlaylistStatus.FRESH);
     } else {
      setStatus(PlaylistStatus.STALE); }
      } else if (storage.isFailed()) {
      setStatus(PlaylistStatus.ERROR_LOADING); }
    } catch (FileNotFoundException fnf) {
     setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
     e.printStackTrace();
     setStatus(PlaylistStatus.ERROR_LOADING);
    }
  }
  return p;
 }
 /**
  * Reads the persisted status rather than the field, so callers without a service instance can
  * query it. Enum valueOf throws if the stored name is not a PlaylistStatus constant.
  */
 static PlaylistStatus readStatus(ContextWrapper context) {
  PlaylistStatus result = PlaylistStatus.UNKNOWN;
  SharedPreferences prefs
  = context.getSharedPreferences("com.draralio.king.james.bible.free.Audio83619.PlaylistManager", Context.MODE_PRIVATE);
  if (prefs != null && prefs.contains("STATUS")) {
   // The default is only a fallback; contains has already confirmed the key exists.
   result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
  }
  return result;
 }
 static void setCurrentPlaylist(Playlist playlist) {
  currentPlaylist = playlist;
 }
 /**
  * A null or empty playlist or file name skips straight to ERROR_SAVING and an error broadcast.
  * Success returns early after the SAVED broadcast, and an IOException falls through to the error
  * path.
  */
 private void savePlaylist(Playlist playlist, String fileName) {
  if (playlist != null && fileName != null && !"".equals(fileName)) {
   setStatus(PlaylistStatus.SAVING);
   storage = new PlaylistFileStore(playlist);
   if (storage == null) {
    return;
   }
    try {
     storage.save(this, fileName);
     setStatus(PlaylistStatus.SAVED);
     Intent broadcast = new Intent();
     broadcast.setAction("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.PLAYLIST_SAVED");
     broadcast.addCategory(Intent.CATEGORY_DEFAULT);
     broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
     sendBroadcast(broadcast);
     // Returning here is what keeps a successful save from also reaching the error status and
     // broadcast below.
     return;
    } catch (IOException e) {
     e.printStackTrace(); }
     }
     setStatus(PlaylistStatus.ERROR_SAVING);
     broadcastError(fileName, null);
 }
 /**
  * commit writes synchronously, so readStatus in other components sees the new value as soon as
  * this returns, at the cost of blocking the calling thread.
  */
 private void setStatus(PlaylistStatus value) {
  status = value;
  SharedPreferences prefs
  = getSharedPreferences("com.draralio.king.james.bible.free.Audio83619.PlaylistManager", Context.MODE_PRIVATE);
  if (prefs != null) {
   SharedPreferences.Editor editor = prefs.edit();
   if (editor != null) {
    editor.putString("STATUS", value.name());
    editor.commit();
   }
  }
 }
 /**
  * The STATUS extra is taken from the current field, so callers must call setStatus first;
  * receivers switch on that value.
  */
 private void broadcastError(String fileName, String playlistId) {
  Intent broadcast;
  broadcast = new Intent();
  broadcast.setAction("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.ERROR");
  broadcast.addCategory(Intent.CATEGORY_DEFAULT); 
  broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
  if (fileName != null) {
   broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
  }
  if (playlistId != null) {
   broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
  }
  sendBroadcast(broadcast);
 }
 /**
  * Each status helper reads SharedPreferences, so it reflects the last status written by any
  * instance of this service.
  */
 static boolean isExpanding(ContextWrapper context) {
  return readStatus(context) == PlaylistStatus.EXPANDING;
 }
 static boolean isLoadingOrExpanding(ContextWrapper context) {
  PlaylistStatus s = readStatus(context);
  return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
 }
 static boolean isSavingOrExpanding(ContextWrapper context) {
  PlaylistStatus s = readStatus(context);
  return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
 }
 @Override
 public void onCreate() {
  super.onCreate();
 }
 @Override
 public void onDestroy() {
  // A save in progress is left running so the file is not cut off mid-write. A load is stopped by
  // marking the store's task state CANCELLED directly.
  if (status != PlaylistStatus.SAVING) {
   if (storage != null) {
    if (storage.isRunning() || storage.isPending()) {
     storage.taskState = TaskState.CANCELLED; }
     }
  }
  if (expander != null) {
   if (expander.isRunning() || expander.isPending()) {
    expander.cancel(); }
    }
  super.onDestroy();
 }
 /**
  * The IntentService delivers intents here one at a time, in order, off the main thread.
  */
 @Override
 protected void onHandleIntent(Intent intent) {
  String action;
  Playlist playlist;
  if (intent != null) {
   action = intent.getAction();
   if ("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.action.LOAD".equals(action)) {
    setStatus(PlaylistStatus.LOADING);
    String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
    // The default maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
    long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
    if (fileName == null || "".equals(fileName)) {
     setStatus(PlaylistStatus.ERROR_LOADING);
     broadcastError(fileName, null);
    } else {
     playlist = loadPlaylist(fileName, maxAge);
     // Cancellation is checked before the result, so a load cancelled after the data was read
     // still reports CANCELLED_LOADING.
     if (cancelRequested
      || (storage != null
       && storage.isCancelled())
      || (expander != null
       && expander.isCancelled())) {
      setStatus(PlaylistStatus.CANCELLED_LOADING);
      broadcastError(fileName, null);
     } else if (playlist != null) {
      if (playlist != null) {
       Intent broadcast = new Intent();
       broadcast.setAction("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.PLAYLIST_LOADED");
       broadcast.addCategory(Intent.CATEGORY_DEFAULT);
       // The playlist is stored before the broadcast goes out, so a receiver calling
       // getCurrentPlaylist on receipt finds it.
       setCurrentPlaylist(playlist);
       broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
       sendBroadcast(broadcast);
      }
     } else {
      // The STATUS extra tells receivers why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or
      // LOADING if the load was cancelled without being flagged.
      Intent broadcast = new Intent();
      broadcast.setAction("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name());
      broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
      sendBroadcast(broadcast);
     }
    }
   } else if ("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.action.EXPAND".equals(action)) {
    setStatus(PlaylistStatus.EXPANDING);
    playlist = null;
    // Expansion works from the current playlist; with none set it ends in ERROR_EXPANDING and a
    // broadcast with no id.
    Playlist inputPlaylist = getCurrentPlaylist();
    if (inputPlaylist != null) {
     String playlistId = inputPlaylist.getId();
     playlist = null;
      // Each resource id defaults to 0, which getStringArray rejects with
      // Resources.NotFoundException, so the caller must supply all four arrays.
      int fileResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
      int titleResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypeResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
      // An empty file name turns saving off whatever the flag says. A null name with the flag set
      // reaches savePlaylist, which records ERROR_SAVING.
      boolean saveAfterExpanding = "".equals(fileName) ? false : intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
      if (cancelRequested) {
       playlist = null;
       setStatus(PlaylistStatus.CANCELLED_EXPANDING);
       broadcastError(null, inputPlaylist.getId());
       return;
      } else {
       playlist = null;
       if (inputPlaylist != null) {
        Resources res = getResources();
        playlist = null;
        if (res != null) {
         expander = new PlaylistExpander(inputPlaylist.getId(), inputPlaylist.getName());
         playlist = null;
         if (expander != null) {
          final String[] fileNames = res.getStringArray(fileResId);
          final String[] titles = res.getStringArray(titleResId);
          final String[] descriptions = res.getStringArray(descriptionResId);
          final String[] trackTypes = res.getStringArray(trackTypeResId);
          // Description, modes and current index are copied from the input playlist, then tracks
          // are added from the four parallel arrays.
          playlist = expander.setDescription(inputPlaylist.getDescription())
           .setRepeatMode(inputPlaylist.getRepeatMode())
           .setPlaylistMode(inputPlaylist.getPlaylistMode())
           .setCurrentIndex(inputPlaylist.getCurrentIndex())
           .addTracks(fileNames, titles, descriptions, trackTypes)
           .build();
         }
        }
       }
      }
      // Cancellation during the build wins over a playlist that was built anyway.
      if (expander != null && expander.isCancelled()) {
       setStatus(PlaylistStatus.CANCELLED_EXPANDING);
       broadcastError(null, playlistId);
      } else if (playlist != null) {
       setStatus(PlaylistStatus.EXPANDED);
       if (playlist != null) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        setCurrentPlaylist(playlist);
        broadcast.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
        sendBroadcast(broadcast);
       }
       // The save runs after the EXPANDED broadcast, so receivers hear about the expansion before
       // any SAVED or ERROR broadcast.
       if (saveAfterExpanding) {
        savePlaylist(playlist, fileName);
       }
      } else {
       setStatus(PlaylistStatus.ERROR_EXPANDING);
       broadcastError(null, playlistId);
      }
     } else {
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, null);
     }
   } else if ("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.action.SAVE".equals(action)) {
    // savePlaylist sets SAVING again; a null current playlist ends in ERROR_SAVING.
    setStatus(PlaylistStatus.SAVING);
    playlist = getCurrentPlaylist();
    String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
    savePlaylist(playlist, fileName);
   } else if ("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.action.CANCEL".equals(action)) {
    // cancelling is handled in onStartCommand
   }
  }
 }
 @Override
 public int onStartCommand(final Intent intent, int flags, int startId) {
  String action;
  if (intent != null) {
   action = intent.getAction();
   if ("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.action.CANCEL".equals(action)) {
    cancelRequested = true;
    if (storage != null) {
     storage.taskState = TaskState.CANCELLED; }
     if (expander != null) {
      expander.cancel();
     }
     // Stopping the service also runs onDestroy, which cancels any store or expander work still
     // pending.
     stopSelf();
   }
  }
  return super.onStartCommand(intent, flags, startId);
 }
}
