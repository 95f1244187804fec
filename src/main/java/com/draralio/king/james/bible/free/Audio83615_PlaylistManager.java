/*
 * Runs playlist jobs one intent at a time on an IntentService worker thread. A load intent reads a
 * saved playlist file and checks its age. An expand intent builds a larger playlist from the
 * current one plus tracks named in string-array resources. A save intent writes the current
 * playlist to a file. The jobs pass results through the static currentPlaylist, so expand and save
 * act on whatever the last successful load or expand left there. Each job records its
 * PlaylistStatus in a field and in private shared preferences and ends with a broadcast naming the
 * outcome.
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

public class Audio83615_PlaylistManager extends IntentService {
    private static final String PREFERENCES_FILENAME = "com.draralio.king.james.bible.free.Audio83615.PlaylistManager";
    private static final String STATUS_PREFS_KEY = "STATUS";
    private static final String ACTION_LOAD =
            "com.draralio.king.james.bible.free.Audio83615.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.draralio.king.james.bible.free.Audio83615.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.draralio.king.james.bible.free.Audio83615.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.draralio.king.james.bible.free.Audio83615.PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILENAME =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.ERROR";
    /**
     * Shared by every instance and by other classes through the static accessors. Load and expand
     * replace it only when they produce a playlist. Expand and save read it as their input.
     */
    private static Playlist currentPlaylist;

    /**
     * Last status passed to setStatus; broadcastError and the not-loaded broadcast copy its name
     * into the STATUS extra. It is volatile because onDestroy reads it on the main thread while
     * onHandleIntent writes it on the worker.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent in onStartCommand; the load and expand branches check it on the
     * worker thread.
     */
    private volatile boolean cancelled;

    /**
     * The store and expander for the running job are kept in fields so that a cancel or onDestroy
     * can mark them cancelled from the main thread.
     */
    private volatile PlaylistFileStore storage;
    private volatile PlaylistExpander expander;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the store finished without failure or cancellation and
     * the data is fresh. Every other case returns null and sets the status that says why (STALE,
     * NOT_FOUND or ERROR_LOADING). A cancelled load sets no status here, and the caller reports
     * it.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        this.storage = new PlaylistFileStore();
        if( null != this.storage ) {
            try {
                // Load playlist
                long now = System.currentTimeMillis();
                this.storage.load(this, filename);
                if( !this.storage.isCancelled() && !this.storage.isFailed() ) {
                    // now was read before load ran, so the time spent loading does not count
                    // toward the age.
                    long age = now - this.storage.timestamp;
                    // A maxAge of zero or less turns the age check off. Otherwise a timestamp in
                    // the future (negative age) counts as stale, as does anything older than
                    // maxAge. With the one-day default, a file saved 25 hours ago has an age of
                    // 90,000,000 ms, which exceeds 86,400,000, so it is STALE and no playlist is
                    // returned.
                    if( 0 < maxAge && (age < 0 || age > maxAge) ) {
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.storage.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    }
                } else if( !this.storage.isCancelled() ) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch( FileNotFoundException ex ) {
                // A missing file gets its own status, which reaches receivers in the not-loaded
                // broadcast's STATUS extra.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch( IOException ex ) {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Lets code that holds no reference to the service check its progress by reading the status
     * that setStatus last committed. Returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if( sharedPrefs != null && sharedPrefs.contains(STATUS_PREFS_KEY) ) {
            // The stored string is an enum name written by setStatus and is turned back into a
            // constant with valueOf.
            status = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audio83615_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    public Audio83615_PlaylistManager() {
        super("Audio83615_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * While a save is under way, the store is left to finish; otherwise a pending or running load
     * is marked cancelled. A pending or running expansion is cancelled in both cases.
     */
    @Override
    public void onDestroy() {
        if( this.status != PlaylistStatus.SAVING ) {
            if( this.storage != null ) {
                if( this.storage.isPending() || this.storage.isRunning() ) {
                    this.storage.taskState = TaskState.CANCELLED;
                }
            }
        }
        if( this.expander != null ) {
            if( this.expander.isPending() || this.expander.isRunning() ) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Each branch first sets an in-progress status, so the static is... helpers report the job
     * while it runs.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if( intent != null ) {
            final String action = intent.getAction();
            if( ACTION_LOAD.equals(action) ) {
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);  // one day
                // A null or empty filename fails at once with ERROR_LOADING; the error broadcast
                // then carries a filename extra only if the name was empty rather than null.
                if( null == filename || "".equals(filename) ) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after loading and wins over any result. A playlist
                    // loaded just before a cancel is therefore dropped and not published.
                    if( this.cancelled || (this.storage != null && this.storage.isCancelled()) || (this.expander != null && this.expander.isCancelled()) ) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if( playlist != null ) {
                            if( playlist != null ) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is published in the static field before the
                                // broadcast is sent, so receivers can fetch it through
                                // getCurrentPlaylist.
                                Audio83615_PlaylistManager.currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status extra says why nothing was loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING as set by loadPlaylist.
                            broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if( ACTION_EXPAND.equals(action) ) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the published playlist, so a load or expand must have
                // succeeded first; otherwise it ends with ERROR_EXPANDING.
                Playlist basePlaylist = Audio83615_PlaylistManager.currentPlaylist;
                if( null == basePlaylist ) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistID = basePlaylist.getId();
                    final String[] filenames;
                    final String[] titles;
                    final String[] descriptions;
                    final String[] trackTypes;

                    // The four resource IDs name string arrays that are read below and handed
                    // together to addTracks.
                    int extra = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int filesResID = extra;
                    extra = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int titlesResID = extra;
                    extra = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int descriptionsResID = extra;
                    extra = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final int trackTypesResID = extra;

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving happens only when the flag is set and the filename is not the empty
                    // string. For example, filename "" gives false whatever the flag. savePlaylist
                    // itself rejects a null filename.
                    final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist playlist = null;

                    // A cancel received before this point ends the job before anything is built.
                    if( this.cancelled ) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        return;
                    } else if( basePlaylist != null ) {
                        Resources res = this.getResources();
                        if( null != res ) {
                            // The expander is stored in the field before building starts, so a
                            // cancel arriving on the main thread can reach it.
                            this.expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getTitle());
                            if( null != this.expander ) {
                                filenames = res.getStringArray(filesResID);
                                titles = res.getStringArray(titlesResID);
                                descriptions = res.getStringArray(descriptionsResID);
                                trackTypes = res.getStringArray(trackTypesResID);

                                // The new playlist keeps the base's description, repeat mode, position
                                // and playlist mode, then adds the resource tracks.
                                playlist = this.expander.setDescription(basePlaylist.getDescription()).setRepeatMode(basePlaylist.getRepeatMode()).setCurrentIndex(basePlaylist.getCurrentIndex()).setPlaylistMode(basePlaylist.getPlaylistMode()).addTracks(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during building wins over any playlist that was built.
                    if( this.expander != null && this.expander.isCancelled() ) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if( playlist != null ) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if( playlist != null ) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast, as in the load
                            // branch.
                            Audio83615_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the expanded broadcast, so listeners hear of the new
                        // playlist before the status moves to SAVING.
                        if( saveAfterExpanding ) {
                            this.savePlaylist(playlist, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
            } else if( ACTION_SAVE.equals(action) ) {
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever is currently published. A null playlist or a missing or empty
                // filename ends in ERROR_SAVING.
                final Playlist playlistToSave = Audio83615_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(playlistToSave, filename);
            } else if( ACTION_CANCEL.equals(action) ) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread for each intent before IntentService queues it. A cancel therefore
     * reaches the job that is running instead of waiting behind it. The cancel intent is still
     * passed to super and queued, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        boolean stop = false;
        if( intent != null ) {
            final String action = intent.getAction();
            if( ACTION_CANCEL.equals(action) ) {
                this.cancelled = true;
                if( this.storage != null ) {
                    // The store is cancelled by setting its task state directly.
                    this.storage.taskState = TaskState.CANCELLED;
                }
                if( this.expander != null ) {
                    this.expander.cancel();
                }
                stop = true;
            }
        }
        if( stop ) {
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only a successful save returns early. Every other path ends in ERROR_SAVING and an error
     * broadcast: a null playlist, a null or empty filename, or an IOException from the store.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if( playlist != null && filename != null && !"".equals(filename) ) {
            this.setStatus(PlaylistStatus.SAVING);
            // Replacing the storage field makes this save the task that onDestroy leaves alone
            // while the status is SAVING.
            this.storage = new PlaylistFileStore(playlist);
            if( this.storage != null ) {
                try {
                    this.storage.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    this.sendBroadcast(broadcastIntent);
                    return;
                } catch( IOException ex ) {
                    ex.printStackTrace();
                }
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and commits the name to preferences synchronously, so readStatus elsewhere
     * sees it as soon as this returns. It is called only from worker-thread paths, so the blocking
     * commit does not run on the main thread.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPrefs = this.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if( sharedPrefs != null ) {
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            if( prefsEditor != null ) {
                prefsEditor.putString(STATUS_PREFS_KEY, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Always carries the current status name, which receivers switch on. Filename and playlist id
     * are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        if( filename != null ) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if( playlistID != null ) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        this.sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Like isExpanding, these helpers read the persisted status, so they report a job as in
     * progress until the worker moves it to a final status.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

}
