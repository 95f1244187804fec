/*
 * Keeps a map of audio cache entries keyed by URL and coordinates the background work around it:
 * loading and saving that map to a file, downloading audio files and deleting them. Requests
 * arrive as start intents or as direct calls. Each job is handed to another service, and that
 * service answers with a broadcast. One of three nested receivers catches it, updates the map or
 * the service's loading and saving fields, and sends it on under this service's own action names.
 * The package-private fields are shared with those receivers: the current map, the files being
 * loaded, saved or already loaded, and a pending file that must be loaded once the current save
 * ends. loadCache relies on that order of save first, then load, and onDestroy saves the loaded
 * file before dropping the map.
 */
package com.draralio.king.james.bible.free;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistLoader {
    private final Handler handler = new Handler();
    
    public AudioCacheService() {
        super();
    }
    
    /**
     * Set true when startLoad hands off a load. Cleared by the loader receiver on any outcome, and
     * reset in onCreate and onDestroy.
     */
    boolean loading;
    /**
     * Set true when startSave hands off a save. Cleared by the saver receiver on any outcome, and
     * reset in onCreate and onDestroy.
     */
    boolean saving;
    
    /**
     * Name of the file now being loaded, or empty when none is. startLoad uses it to drop a repeat
     * request, and the loader receiver ignores any broadcast whose file name differs, so a late
     * result for an earlier request never replaces the map.
     */
    String loadingFilename;
    /**
     * Name of the file now being saved, or empty. startSave skips a request for this same name, so
     * two quick saves of "a.dat" start one saver job only.
     */
    String savingFilename;
    /**
     * File the current map came from. It is set only when a matching LOADED broadcast arrives.
     * While it is empty, loadCache loads directly without saving first, and onDestroy's startSave
     * returns at once.
     */
    String loadedFilename = "";
    
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    
    /**
     * File to load once the running save ends. loadCache sets it, and the saver receiver consumes
     * it on saved, cancelled or error alike. startLoad clears it when it starts that very file.
     */
    String pendingFilename = "";
    
    /**
     * Null after onDestroy, and swapped for the map carried by a LOADED broadcast, which is why
     * every delegate below checks for null first.
     */
    PlaylistLoader cacheMap = new AudioCacheMap();
    
    /**
     * Only stored here. The map itself is given a ServiceCacheListener in onCreate and again after
     * each load.
     */
    CacheListener listener;
    
    // Delegates to the cache map, falling back to defaults when it is null.
    @Override
    public final String getFilePath(String key) { 
        return cacheMap != null? cacheMap.getFilePath(key) : ""; 
    }
    @Override
    public final String getTargetPath(String key) { 
        return cacheMap != null? cacheMap.getTargetPath(key) : ""; 
    }
    @Override
    public final String getCacheKey(String key) { return cacheMap != null? cacheMap.getCacheKey(key) : ""; }
    @Override
    public final boolean contains(String key) { 
        return cacheMap != null? cacheMap.contains(key) : false;
    }
    @Override
    public final boolean isCached(String key) {  
        return cacheMap != null? cacheMap.isCached(key) : false; 
    }
    @Override
    public final CacheState getStatus(String key) {  
        return cacheMap != null? cacheMap.getStatus(key) : CacheState.NONE; 
    }
    @Override
    public final CacheItem getCacheItem(String key) { 
        return cacheMap != null? cacheMap.getCacheItem(key) : CacheItem.empty();
    }
    @Override
    public final String getCacheFolder() { return cacheMap != null? cacheMap.getCacheFolder() : ""; }
    
    @Override
    public final void setListener(CacheListener listener) { this.listener = listener; }
    
    @Override
    public final void setSize(String key, int size) { 
        if (cacheMap != null) { cacheMap.setSize(key, size); }
    }
    @Override
    public final void setSizeAndStatus(String key, int size, CacheState status) { 
        if (cacheMap != null) { cacheMap.setSizeAndStatus(key, size, status); }
    }
    @Override
    public final void setStatus(String key, CacheState status) { 
        if (cacheMap != null) { cacheMap.setStatus(key, status); }
    }
    @Override
    public final void setPath(String key, String path) { 
        if (cacheMap != null) { cacheMap.setPath(key, path); }
    }
    @Override
    public final void setExists(String key, boolean exists) {
        if (cacheMap != null) { cacheMap.setExists(key, exists); }
    }

    /**
     * Sends the same ERROR action as broadcastError but also carries a message extra, so a
     * receiver tells the two apart only by the extras present.
     */
    final void broadcastErrorMessage(final String file, final String message) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.king.james.bible.free.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE", message);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.FILE", file);
        this.sendBroadcast(broadcastIntent);
    }

    final void broadcastDownloading(String fromUrl, String saveFile) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADING");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", fromUrl);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.TO_PATH", saveFile);
        this.sendBroadcast(broadcastIntent);
    }
    
    final void broadcastSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.king.james.bible.free.AudioCache.broadcast.SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.FILENAME", filename);
        this.sendBroadcast(broadcastIntent);
    }

    final void broadcastLoaded(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.king.james.bible.free.AudioCache.broadcast.LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.FILENAME", filename);
        this.sendBroadcast(broadcastIntent);
    }

    final void broadcastCancelled(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.king.james.bible.free.AudioCache.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.FILENAME", filename);
        this.sendBroadcast(broadcastIntent);
    }

    final void broadcastError(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.king.james.bible.free.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.FILE", filename);
        this.sendBroadcast(broadcastIntent);
    }
    
    /**
     * Sends ERROR with an empty FILE extra. The loader and saver receivers use it, since their
     * failures carry no URL.
     */
    final void broadcastError() { broadcastError(""); }
    
    final void broadcastStatusChange(final String filename, final CacheState status) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state travels as its enum name, a plain String extra, so a receiver must map it back
        // to CacheState itself.
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.STATUS", status.name());
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.FILE", filename);
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * autoPlay is passed through unchanged from the original download request, so listeners know
     * whether to start playback.
     */
    final void broadcastDownloaded(String fromUrl, String saveFile, boolean autoPlay) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", fromUrl);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.TO_PATH", saveFile);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", autoPlay);
        this.sendBroadcast(broadcastIntent);
    }

    final void broadcastDeleted(String fromUrl, String saveFile) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", fromUrl);
        broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.TO_PATH", saveFile);
        this.sendBroadcast(broadcastIntent);
    }

    
    // Service methods.
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this same service instance.
        return new ServiceBinder(this);
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Dispatches on the action string. Actions not listed fall through to the return with no
        // effect.
        String action = intent.getAction();
        
        if (action.equals("com.draralio.king.james.bible.free.AudioCache.action.START")) {
            
        } else if (action.equals("com.draralio.king.james.bible.free.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                // Save and load fall back to the same default file, so a save and a later load
                // with no file name refer to the same data.
                filename = "com.draralio.king.james.bible.free_cache.dat";
            }
            startSave(filename);
            
        } else if (action.equals("com.draralio.king.james.bible.free.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.draralio.king.james.bible.free_cache.dat";
            }
            startLoad(filename);

        } else if (action.equals("com.draralio.king.james.bible.free.AudioCache.action.SET_ITEM")) {
            
        } else if (action.equals("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD")) {

            String fromUrl = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FROM_URI");
            // With the default false, a file already cached and still on disk is reported as
            // present instead of being fetched again.
            boolean overwrite = intent.getBooleanExtra("com.draralio.king.james.bible.free.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
            queueDownload(fromUrl, overwrite, autoPlay);
            
        } else if (action.equals("com.draralio.king.james.bible.free.AudioCache.action.DELETE")) {
            String fromUrl = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FROM_URI");
            deleteAudio(fromUrl);
        }
        
        // START_NOT_STICKY tells the system not to recreate the service just to redeliver work if
        // its process is killed.
        return START_NOT_STICKY;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        
        // Returning true makes the system call onRebind when a client binds again after all had
        // unbound.
        return true;
    }
    
    @Override
    public void onCreate() {
        // A null map or the EMPTY_MAP constant is replaced with a fresh map, so the setters below
        // write into a map owned by this service.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY_MAP) {
            cacheMap = new AudioCacheMap();
        }
        // Changes inside the map are reported back through this listener, which wraps this
        // service.
        cacheMap.setListener(new ServiceCacheListener(this));
        
        // Each receiver is created and registered only if none exists yet, so a second onCreate
        // cannot register a duplicate.
        if (downloaderReceiver == null) {
            // Create intent filter and receiver.
            final IntentFilter intentFilter = new IntentFilter(
                    "com.draralio.king.james.bible.free.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.draralio.king.james.bible.free.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.draralio.king.james.bible.free.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.draralio.king.james.bible.free.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, intentFilter);
            }
        }
        
        if (this.saverReceiver == null) {
            // Create intent filter and receiver.
            final IntentFilter intentFilter = new IntentFilter(
                    "com.draralio.king.james.bible.free.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.draralio.king.james.bible.free.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.draralio.king.james.bible.free.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, intentFilter);
                // A fresh saver receiver starts with no save in progress, so the name check in
                // startSave does not block the first request.
                this.saving = false;
                this.savingFilename = "";
            }
        }
        if (this.loaderReceiver == null) {
            // Create intent filter and receiver.
            final IntentFilter intentFilter = new IntentFilter(
                    "com.draralio.king.james.bible.free.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.draralio.king.james.bible.free.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.draralio.king.james.bible.free.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, intentFilter);
                // Same reset for loading, so the first startLoad is not mistaken for a repeat
                // request.
                this.loading = false;
                this.loadingFilename = "";
            }
        }
        
    }
    
    @Override
    public void onDestroy() {
        // Receivers are unregistered before the final save, so the SAVED broadcast for that save
        // is no longer handled by this instance.
        if (this.downloaderReceiver != null) {
            this.unregisterReceiver(downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.unregisterReceiver(saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            // Clearing savingFilename here lets the startSave below pass its duplicate check, even
            // if a save of the same file was still running.
            this.savingFilename = "";
        }
        if (this.loaderReceiver != null) {
            this.unregisterReceiver(loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFilename = "";
        }
        
        // Saves the map to the file it was loaded from. If nothing was ever loaded, loadedFilename
        // is empty and startSave returns without saving.
        startSave(loadedFilename);
        
        if (cacheMap != null) {
            cacheMap.setListener(null);
        }
        // From here every delegate returns its default value, and queueDownload, deleteAudio and
        // the start methods all return early.
        cacheMap = null;
    }
    
    
    // Service functions.
    
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On Android 13 and later, a receiver registered at runtime must declare whether it is
        // exported. RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }
    
    /**
     * Returns early for an empty name, a null map, or the same file already being saved. The map
     * is sent as a parcelable extra, so the cast requires the map to be an AudioCacheMap.
     */
    private void startSave(String filename) {
        if (filename == null || filename.length() <= 0 || cacheMap == null) return;
        if (filename.equals(this.savingFilename)) return;
        
        Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra("com.draralio.king.james.bible.free.extra.AUDIO_CACHE", (AudioCacheMap) cacheMap);
        intent.putExtra("com.draralio.king.james.bible.free.extra.FILENAME", filename);
        this.saving = true;
        this.savingFilename = filename;
        this.startService(intent);
    }
    
    /**
     * Only the file name goes to the loader. The loaded map comes back inside the LOADED broadcast
     * and is installed by the loader receiver.
     */
    final void startLoad(String filename) {
        if (filename == null || filename.length() <= 0 || cacheMap == null) return;
        if (filename.equals(loadingFilename)) return;
        
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.draralio.king.james.bible.free.extra.FILENAME", filename);
        this.loading = true;
        this.loadingFilename = filename;
        this.startService(intent);
        // Clears pendingFilename when this load is the pending one, so the saver receiver does not
        // start it a second time.
        if (filename.equals(pendingFilename)) this.pendingFilename = "";
    }

    
    /**
     * Queues a download of the audio file, unless it is already cached and
     * present on disk.
     */
    public final boolean queueDownload(String url, boolean overwrite, boolean autoPlay) {
        // Returns true when the file is already present or a download was queued. Returns false
        // for a null map, an empty URL, or disabled playback flags.
        if (cacheMap == null || url == null || url.length() <= 0) return false;
        // A cached entry whose file has vanished from disk falls through to a new download. For
        // example, isCached true but no file means status QUEUED and a new FileDownloader job.
        if (!overwrite && cacheMap.isCached(url)) {
            // If the file is already in the cache, mark it ready and report it.
            String filePath = cacheMap.getFilePath(url);
            File saveFile = new File(filePath);
            if (saveFile.exists()) { 
                cacheMap.setStatus(url, CacheState.READY);
                
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.draralio.king.james.bible.free.AudioCache.broadcast.ALREADY_IN_CACHE");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", url);
                broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.TO_PATH", filePath);
                broadcastIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", autoPlay);
                this.sendBroadcast(broadcastIntent);
                return true;
            }
        }
        // Download the file and add it to the cache.
        if (!PlaybackFlags.isEnabled()) return false;
        
        cacheMap.setStatus(url, CacheState.QUEUED);
        File cacheFolder = new File(cacheMap.getCacheFolder());
        // Builds any missing parent folders. An existing folder is left as it is.
        cacheFolder.mkdirs();
        String saveFile = cacheMap.getTargetPath(url);
        // The target path is recorded in the map first, and TO_PATH below is read back through
        // getFilePath for the same URL.
        this.cacheMap.setPath(url, saveFile);
        Intent queue = new Intent(this, FileDownloader.class);
        queue.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", url);
        queue.putExtra("com.draralio.king.james.bible.free.extra.TO_PATH", cacheMap.getFilePath(url));
        queue.putExtra("com.draralio.king.james.bible.free.extra.ACCEPT_HEADER", "audio/*");
        queue.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", autoPlay);
        queue.putExtra("com.draralio.king.james.bible.free.extra.OVERWRITE", false);
        // The downloader is given text/html as an unacceptable MIME type for the response.
        ArrayList<String> badMimes = new ArrayList<String>();
        badMimes.add("text/html");
        queue.putStringArrayListExtra("com.draralio.king.james.bible.free.extra.UNACCEPTABLE_MIME_TYPES", badMimes);
        startService(queue);
        return true;
    }
    
    public final void cancelDownload(String url) {
        if (cacheMap == null || url == null || url.length() <= 0) return;
        // A cancel is sent only for an entry in DOWNLOADING. A queued entry or one in any other
        // state is left as it is.
        CacheState status = cacheMap.getStatus(url);
        if (status == CacheState.QUEUED) return;
        if (status != CacheState.DOWNLOADING) return;
        // The cancel goes to FileDownloader as its own CANCEL action, with the URL identifying
        // which job to stop.
        Intent queue = new Intent("com.draralio.king.james.bible.free.FileDownloader.action.CANCEL", null, 
                this.getApplicationContext(), FileDownloader.class);
        queue.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", url);
        startService(queue);
    }

    
    public final void loadCache(String filename) {
        // Switch to the cache file with the given filename, saving the
        // currently loaded one first.
        
        if (filename == null || filename.length() <= 0) return; // No filename.
        
        // When nothing is loaded yet, the new file loads at once. A different file is parked in
        // pendingFilename while the current map saves, and the saver receiver starts the load when
        // that save ends. Example: with "a.dat" loaded, loadCache("b.dat") saves "a.dat", and then
        // loads "b.dat" on SAVED, CANCELLED or ERROR.
        if (loadedFilename == null || loadedFilename.length() == 0) {
            this.startLoad(filename);
        } else if (!filename.equals(this.loadedFilename)) {
            // The file name is new.  Save the old cache and reload it
            // with the new file name.
            pendingFilename = filename;
            // If a save of this same file is already running, startSave returns at once, and the
            // pending load waits for that save's broadcast.
            startSave(loadedFilename);
        } else {
            // Filename matches filename of cached playlist.
            pendingFilename = "";
        }
    }
    
    /**
     * Deletes the cached file for the URL in the background.
     */
    public final boolean deleteAudio(String url) {
        // Returns false for a null map, an empty URL, disabled playback flags, or an entry that is
        // not cached. Otherwise it returns true, even when nothing had to be deleted.
        if (cacheMap == null || url == null || url.length() <= 0) return false;
        if (!PlaybackFlags.isEnabled()) return false;
        
        if (cacheMap.isCached(url)) {
            String filePath = cacheMap.getFilePath(url);
            // A cached entry with no path counts as done, and nothing is touched.
            if (filePath == null || filePath.length() <= 0) return true;
            File saveFile = new File(filePath);
            if (saveFile.exists()) {
                FileDeleteCallback deleteCallback = new FileDeleteCallback(this, url, filePath);
                FileDeleteTask deleteTask = new FileDeleteTask(deleteCallback);
                // Deletion runs in FileDeleteTask, and FileDeleteCallback receives the URL and
                // path to act on when it finishes.
                deleteTask.execute(filePath);
            } else {
                // Can't delete it because it's already gone.
                // Clean up the status (mark it ready again).
                cacheMap.setExists(url, false);
                // The entry stays in the map, now flagged as absent from disk.
                cacheMap.setStatus(url, CacheState.READY);
            }
        } else { return false; } // Can't delete it because it's not cached.
        
        return true;
    }

    /**
     * A static nested class holding an explicit service reference, so it can reach the
     * package-private fields.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

        public AudioCacheLoaderReceiver(AudioCacheService serviceIn) {
            super();
            service = serviceIn;
        }

        final AudioCacheService service;
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename;
        
            if ("com.draralio.king.james.bible.free.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
                // Only the file currently loading is accepted. A result whose name differs, or is
                // missing, leaves the service untouched.
                if (filename != null && filename.equals(service.loadingFilename)) {
                    service.loadedFilename = filename;
                    // The whole map is swapped for the one carried in the broadcast. The old map
                    // keeps its old listener, because nothing here clears it.
                    service.cacheMap = (AudioCacheMap)intent.getParcelableExtra("com.draralio.king.james.bible.free.extra.AUDIO_CACHE");
                    if (filename.equals(service.pendingFilename)) {
                        service.pendingFilename = "";
                    }
                    // The new map gets a listener of its own, replacing the one set in onCreate.
                    service.cacheMap.setListener(new ServiceCacheListener(service));
                    // LOADED goes out before the loading fields are cleared, so listeners that
                    // react to it see the new map already installed.
                    service.broadcastLoaded(filename);
                    service.loading = false;
                    service.loadingFilename = "";
                }
            } else if ("com.draralio.king.james.bible.free.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFilename)) {
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFilename = "";
                }
            } else if ("com.draralio.king.james.bible.free.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFilename)) {
                    // Re-broadcast with an empty file name, since the error concerns the cache
                    // file rather than an audio URL.
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFilename = "";
                }
            }
        }

    }

    /**
     * Every outcome of a save, whether saved, cancelled or error, ends it and starts any pending
     * load, so a switch begun by loadCache goes on even when the save fails.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {

        public AudioCacheSaverReceiver(AudioCacheService serviceIn) {
            super();
            service = serviceIn;
        }

        final AudioCacheService service;
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename;
            if ("com.draralio.king.james.bible.free.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
                // The name must match the save in progress. The saves started by onDestroy are no
                // longer received at all, because the receiver is unregistered first.
                if (filename != null && filename.equals(service.savingFilename)) {
                    service.broadcastSaved(filename);
                    service.saving = false;
                    service.savingFilename = "";
                    if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                        service.startLoad(service.pendingFilename);
                        // Cleared again even though startLoad usually clears it. startLoad may
                        // return early, for example when the same file is already loading, and
                        // then the pending name would otherwise linger.
                        service.pendingFilename = "";
                    }
                }
            } else if ("com.draralio.king.james.bible.free.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFilename)) {
                    service.broadcastCancelled(filename);
                    service.saving = false;
                    service.savingFilename = "";
                    if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                        service.startLoad(service.pendingFilename);
                        service.pendingFilename = "";
                    }
                }
            } else if ("com.draralio.king.james.bible.free.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                filename = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFilename)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFilename = "";
                    if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                        service.startLoad(service.pendingFilename);
                        service.pendingFilename = "";
                    }
                }
            }
        }

    }

    /**
     * Mirrors FileDownloader results into the map. It acts only on URLs the map contains, so
     * downloads started for other purposes are ignored.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {

        public FileDownloaderReceiver(AudioCacheService serviceIn) {
            super();
            service = serviceIn;
        }

        final AudioCacheService service;
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String errMessage;
        
            if ("com.draralio.king.james.bible.free.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUrl = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 
                            && service.cacheMap.contains(fromUrl)) 
                {
                    String saveFile = intent.getStringExtra("com.draralio.king.james.bible.free.extra.TO_PATH");
                    // DOWNLOADING replaces the QUEUED status set by queueDownload, and that is the
                    // only state in which cancelDownload acts.
                    service.cacheMap.setStatus(fromUrl, CacheState.DOWNLOADING);
                    service.broadcastDownloading(fromUrl, saveFile);
                }
            }
            if ("com.draralio.king.james.bible.free.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUrl = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 
                        && service.cacheMap.contains(fromUrl)) 
                {
                    String saveFile = intent.getStringExtra("com.draralio.king.james.bible.free.extra.TO_PATH");
                    // The file is flagged as present before the status changes to DOWNLOADED, so a
                    // listener reacting to the status change already sees the file as present.
                    service.cacheMap.setExists(fromUrl, true);
                    service.cacheMap.setStatus(fromUrl, CacheState.DOWNLOADED);
                    boolean autoPlay = intent.getBooleanExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUrl, saveFile, autoPlay);
                }
            } else if ("com.draralio.king.james.bible.free.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUrl = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 
                        && service.cacheMap.contains(fromUrl)) 
                {
                    // A cancel only updates the status. No broadcast of this service's own is sent
                    // for it.
                    service.cacheMap.setStatus(fromUrl, CacheState.CANCELLED);
                }
            } else if ("com.draralio.king.james.bible.free.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUrl = intent.getStringExtra("com.draralio.king.james.bible.free.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 
                        && service.cacheMap.contains(fromUrl)) 
                {
                    // The status is set to ERROR first, and the message is forwarded only when the
                    // downloader supplied a non-empty one.
                    service.cacheMap.setStatus(fromUrl, CacheState.ERROR);
                    errMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                    if (errMessage != null && errMessage.length() > 0) {
                        service.broadcastError(errMessage);
                    } else {
                        // With no message, the plain error broadcast with an empty file name is
                        // sent instead.
                        service.broadcastError();
                    }
                }
            }
        }

    }
}
