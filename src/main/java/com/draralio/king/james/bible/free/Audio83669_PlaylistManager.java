/*
 * An IntentService that loads, expands and saves one shared Playlist on its worker thread,
 * reporting progress through a PlaylistStatus kept both in a field and in private
 * SharedPreferences, and through broadcasts. onHandleIntent dispatches on the LOAD, EXPAND and
 * SAVE actions: LOAD goes through loadPlaylist, EXPAND rebuilds the current playlist with a
 * PlaylistExpander from string-array resources and may then call savePlaylist, and SAVE writes the
 * current playlist. The static playlist field is the hand-off point, set before the LOADED and
 * EXPANDED broadcasts and read through getCurrentPlaylist. CANCEL is handled in onStartCommand on
 * the calling thread, so it can flag work already running on the worker.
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

public class Audio83669_PlaylistManager
extends IntentService {
    /**
     * Replaced by a new store on each load or save, and kept in a field so onStartCommand and
     * onDestroy can set its taskState to CANCELLED; volatile because those run on the main thread
     * while the worker uses it.
     */
    private volatile PlaylistFileStore playlistStore;
    /**
     * Static, so it outlives this service instance and stays readable by receivers after the
     * broadcast; no locking, so readers depend on it being set before sendBroadcast.
     */
    private static Playlist playlist;
    /**
     * In-memory copy of the last status; broadcastError reads it for the STATUS extra, so
     * setStatus must run before broadcastError.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL in onStartCommand and never cleared here, so it stays true for the rest of
     * this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * The expander of the current EXPAND run, kept in a field so onStartCommand and onDestroy can
     * cancel it from the main thread.
     */
    private volatile PlaylistExpander expander;

    public Audio83669_PlaylistManager() {
        // The name given to super names the worker thread.
        super("Audio83669_PlaylistManager");
    }

    /**
     * @return the playlist
     */
    static Playlist getCurrentPlaylist() {
        return Audio83669_PlaylistManager.playlist;
    }

    /**
     * Returns the playlist only if the store reports neither cancelled nor failed and its saved
     * timestamp is within maxAge; otherwise returns null after setting ERROR_LOADING, STALE or
     * NOT_FOUND. On cancel it leaves the status untouched so the caller's cancel check decides. A
     * maxAge of zero or less turns off the age check.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        this.playlistStore = new PlaylistFileStore();
        if (this.playlistStore == null) return playlist;
        try {
            // The time is taken before loading, so time spent on file I/O does not count toward
            // the age.
            long timestamp = System.currentTimeMillis();
            this.playlistStore.load(this, fileName);
            if (this.playlistStore.isCancelled()) return playlist;
            if (this.playlistStore.isFailed()) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
            // Example: saved at 1,000,000 and loaded at 87,400,001 gives a diff of 86,400,001,
            // which exceeds the default maxAge of 86,400,000, so the result is STALE.
            long diff = timestamp - this.playlistStore.timestamp;
            if (maxAge > 0) {
                // A negative diff means the saved timestamp is later than now, for instance after
                // the clock moved back; it is treated as stale rather than fresh.
                if (diff < 0) {
                    this.setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                if (diff > maxAge) {
                    this.setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
            }
            playlist = this.playlistStore.getPlaylist(this);
            this.setStatus(PlaylistStatus.FRESH);
            return playlist;
        }
        catch (FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        }
        catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * @return the status
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Reads the persisted status, returning UNKNOWN when there are no preferences or no STATUS
        // key; valueOf throws IllegalArgumentException if the stored string is not a constant
        // name.
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.draralio.king.james.bible.free.Audio83669.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences == null) return playlistStatus;
        if (!sharedPreferences.contains("STATUS")) return playlistStatus;
        return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * @param playlist the playlist to set
     */
    static void setPlaylist(Playlist playlist) {
        Audio83669_PlaylistManager.playlist = playlist;
    }

    /**
     * A null playlist or a null or empty fileName gives ERROR_SAVING and an error broadcast;
     * otherwise the status goes SAVING, then SAVED with a PLAYLIST_SAVED broadcast carrying the
     * file name, or ERROR_SAVING if the write throws.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            // fileName may be null here, in which case broadcastError leaves out the FILENAME
            // extra.
            this.broadcastError(fileName, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        this.playlistStore = new PlaylistFileStore(playlist);
        if (this.playlistStore == null) return;
        try {
            this.playlistStore.save(this, fileName);
            this.setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
            this.sendBroadcast(intent);
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
            return;
        }
    }

    /**
     * Updates the field, which broadcastError reports, and also persists the value for the static
     * readers; commit() writes synchronously, so a readStatus made right after sees the new value.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.draralio.king.james.bible.free.Audio83669.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) return;
        editor.putString("STATUS", playlistStatus.name());
        editor.commit();
    }

    /**
     * The STATUS extra is always present, while FILENAME and PLAYLIST_ID are added only when
     * non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.sendBroadcast(intent);
    }

    /**
     * Reads the persisted status rather than the field, so other components can ask without a
     * reference to the running service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Audio83669_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audio83669_PlaylistManager.readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audio83669_PlaylistManager.readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store is left running while the status is SAVING, so a save in progress can finish; a
        // pending or running load is marked CANCELLED instead.
        if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning())) {
            this.playlistStore.taskState = TaskState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean saveAfterExpanding = false;
        if (intent == null) return;
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.action.LOAD".equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
            // The default maximum age of 86,400,000 ms is 24 hours.
            long maxAge = intent.getLongExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
            // The status is set to ERROR_LOADING before broadcastError, so the STATUS extra
            // reports the error and not LOADING.
            if (fileName == null || "".equals(fileName)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(fileName, null);
                return;
            }
            Playlist playlist = this.loadPlaylist(fileName, maxAge);
            // Checked before the null case, so a cancelled load sends an ERROR broadcast with
            // CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
            if (this.cancelled || this.playlistStore != null && this.playlistStore.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(fileName, null);
                return;
            }
            // The STATUS extra carries whatever loadPlaylist left, such as STALE or NOT_FOUND, so
            // receivers can tell why nothing loaded.
            if (playlist == null) {
                Intent intent2 = new Intent();
                intent2.setAction("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                intent2.addCategory("android.intent.category.DEFAULT");
                intent2.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", this.status.name());
                intent2.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
                this.sendBroadcast(intent2);
                return;
            }
            if (playlist == null) return;
            Intent intent3 = new Intent();
            intent3.setAction("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent3.addCategory("android.intent.category.DEFAULT");
            // The static playlist is set before the broadcast, so receivers reading getCurrentPlaylist()
            // see the new one.
            Audio83669_PlaylistManager.setPlaylist(playlist);
            intent3.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName);
            this.sendBroadcast(intent3);
            return;
        }
        if ("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.action.EXPAND".equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            // EXPAND works on the static playlist, so a playlist must already have been loaded or
            // set; without one it ends with ERROR_EXPANDING.
            Playlist playlist = Audio83669_PlaylistManager.getCurrentPlaylist();
            if (playlist == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
                return;
            }
            String playlistId = playlist.getId();
            // Each resource id defaults to 0, and getStringArray(0) throws
            // Resources.NotFoundException, so callers must supply all four ids.
            int filesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String fileName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME");
            // A null file name passes this test, because "".equals(null) is false, and
            // savePlaylist then reports ERROR_SAVING; only an empty string blocks the save.
            if (!"".equals(fileName) && intent.getBooleanExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                saveAfterExpanding = true;
            }
            Playlist expandedPlaylist = null;
            // A CANCEL that arrived before this point stops the run before any resources are read.
            if (this.cancelled) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, playlist.getId());
                return;
            } else if (playlist != null) {
                Resources resources = this.getResources();
                if (resources != null) {
                    this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                    if (this.expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] types = resources.getStringArray(trackTypesResId);
                        // The builder chain copies the folder, repeat mode, playlist mode and
                        // current index from the current playlist, then adds tracks from the four
                        // parallel arrays.
                        expandedPlaylist = this.expander.setFolder(playlist.getFolder()).setRepeatMode(playlist.getRepeatMode()).setPlaylistMode(playlist.getPlaylistMode()).setCurrentIndex(playlist.getCurrentIndex()).addTracks(files, titles, descriptions, types).build();
                    }
                }
            }
            // Cancellation during the build is checked before the null result, so a cancelled run
            // reports CANCELLED_EXPANDING and not ERROR_EXPANDING.
            if (this.expander != null && this.expander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, playlistId);
                return;
            }
            if (expandedPlaylist == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, playlistId);
                return;
            }
            this.setStatus(PlaylistStatus.EXPANDED);
            if (expandedPlaylist != null) {
                Intent intent4 = new Intent();
                intent4.setAction("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                intent4.addCategory("android.intent.category.DEFAULT");
                // Set before sending, so receivers of PLAYLIST_EXPANDED read the expanded playlist
                // from getCurrentPlaylist().
                Audio83669_PlaylistManager.setPlaylist(expandedPlaylist);
                intent4.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                this.sendBroadcast(intent4);
            }
            // Saving reuses the expanded playlist and the same file name, so the status moves from
            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
            if (!saveAfterExpanding) return;
            this.savePlaylist(expandedPlaylist, fileName);
            return;
        }
        if ("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.action.SAVE".equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.savePlaylist(Audio83669_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"));
            return;
        }
        // CANCEL intents arrive here after onStartCommand has handled them, and nothing more is
        // done.
        if (!"com.draralio.king.james.bible.free.Audio83669.PlaylistManager.action.CANCEL".equals(action)) return;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread even while onHandleIntent is busy with an earlier
        // intent, so this is where CANCEL can reach running work: it sets the flag, cancels the
        // store and the expander, and asks the service to stop.
        if (intent != null && "com.draralio.king.james.bible.free.Audio83669.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistStore != null) {
                this.playlistStore.taskState = TaskState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        // CANCEL still goes to super, so it is queued as well and later reaches onHandleIntent,
        // which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
