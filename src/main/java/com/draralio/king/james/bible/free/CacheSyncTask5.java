package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// CacheSyncTask: keeps the cache states of the playlist items in sync with the player
final class CacheSyncTask5 extends AsyncTask {
    
    // Our instance data
    Audio83623 host;
    
    // Runs on a background thread
    @Override
    protected final Object doInBackground(Object[] params) {
        // Set whenever a cache entry is changed, so the adapter refreshes only then.
        boolean changed = false;
        
        // Nothing is done unless both the playlist and the cache service exist.
        if ((host.playlist != null) && (host.audioCacheService != null)) {
            // Get the flags
            final boolean autoDelete = PlaybackFlags.isEnabled();
            final boolean autoEnqueue = PlaybackFlags.isAutoDownloadEnabled();
            
            // Fix the cache for all playlist items
            if (host.audioService != null) {
                // Play states are only applied when the service is playing this same playlist.
                final boolean amPlayingPlaylist = host.playlist.isSamePlaylist(host.audioService.getPlaylist());
                // The empty item stands in for "no current item", so no entry matches it.
                final AudioItem playing = (amPlayingPlaylist) ? host.audioService.getCurrentItem() : AudioItem.empty();
                final int playlistSize = host.playlist.size();
                
                // Cancellation is checked before each item, so a cancel stops the loop early.
                for (int i = 0; !isCancelled() && (i < playlistSize); i++) {
                    AudioItem item = host.playlist.getItem(i);
                    // Null entries are skipped.
                    if (item != null) {
                        String html = item.getUri();
                        
                        // Is this the item playing?
                        final boolean isPlaying = AudioItem.isSame(item, playing);
                        
                        if (host.audioCacheService.contains(html)) {
                            // Get the cache item that holds this track
                            final CacheItem cacheItem = host.audioCacheService.getCacheItem(html);
                            
                            // Clear the cached mark unless auto delete is set
                            // and the track is protected
                            final boolean isCached = cacheItem.isCached();
                            if (isCached) {
                                // Only a protected track kept under auto delete keeps its cached
                                // mark.
                                if (!(autoDelete && host.isCached(html))) {
                                    host.audioCacheService.setExists(html, false);
                                    changed = true;
                                }
                            }

                            // Start caching a queued item when auto enqueue is set
                            final CacheState cacheState = cacheItem.getState();
                            // With auto enqueue, queued items start caching unless they are local
                            // files or not cacheable.
                            if (autoEnqueue && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLocal()) {
                                    host.audioCacheService.queueDownload(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING
                                    || cacheState == CacheState.STREAMING) {
                                // If it's not playing make it stopped
                                if (!amPlayingPlaylist || !isPlaying) {
                                    host.audioCacheService.setStatus(html, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        
                        // Determine if this is the item that is currently
                        // playing and set the cache state accordingly
                        if (amPlayingPlaylist && isPlaying) {
                            if (host.audioService.isPlaying()) {
                                if (host.audioService.isStreaming()) {
                                    host.audioCacheService.setStatus(html, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    host.audioCacheService.setStatus(html,  CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (host.audioService.isPaused()) {
                                host.audioCacheService.setStatus(html, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player only the cached marks are adjusted; play states are left alone.
                final int playlistSize = host.playlist.size();
                for (int i = 0; !isCancelled() && (i < playlistSize); i++) {
                    AudioItem item = host.playlist.getItem(i);
                    if (item != null) {
                        String html = item.getUri();
                        
                        if (host.audioCacheService.contains(html)) {
                            // Get the cache item that holds this track
                            final CacheItem cacheItem = host.audioCacheService.getCacheItem(html);
                            
                            // Clear the cached mark unless auto delete is set
                            // and the track is protected
                            final boolean isCached = cacheItem.isCached();
                            if (isCached) {
                                if (!(autoDelete && host.isCached(html))) {
                                    host.audioCacheService.setExists(html, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The result is boxed because the raw AsyncTask returns an Object.
        return new Boolean(changed);
    }
    
    // Called to update the playlist after the task is done
    @Override
    protected final void onPostExecute(Object changed_) {
        // A cancelled or unchanged run skips the list refresh.
        if (!isCancelled() && (Boolean) changed_) {

            final BaseAdapter adapter =
                (BaseAdapter) host.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Called to indicate that we've been cancelled
    @Override
    protected final void onCancelled() {
        // Nothing to clean up
    }
    
}
