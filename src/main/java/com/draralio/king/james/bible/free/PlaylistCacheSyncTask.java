/*
 * Reconciles an Audio83664 screen's playlist with its AudioCacheService on an AsyncTask worker.
 * doInBackground walks every item and returns a Boolean that is true if any entry was changed.
 * onPostExecute then redraws the list adapter on the UI thread unless the task was cancelled. The
 * player field must be assigned before execute. With an audio service bound, entries are also
 * re-queued and their status is aligned with the service; without one, only the exists flags are
 * touched.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask extends AsyncTask<Object, Integer, Object> {
    @Override
    protected final Object doInBackground(Object... params) {
        // Stays false, so there is no redraw, when there is no playlist or no cache service. It
        // only ever goes from false to true.
        boolean ret = false;

        // Nothing to do if cache not initialized
        if (player.playlist == null || player.audioCacheService == null) {
        }
        else {
            // Read cache flags
            final boolean noRemoveCurrent = PlaybackFlags.isEnabled();
            // Both flags are read once, so a toggle during the walk is seen only on the next run.
            final boolean cacheQueue = PlaybackFlags.isAutoDownloadEnabled();

            // Loop over playlist
            if (player.audioService != null) {
                // Items are compared with the service's current item only when the lists match;
                // otherwise they are compared with AudioItem.empty().
                final boolean sameList = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                final AudioItem whatsPlaying = sameList ? player.audioService.getCurrentItem() : AudioItem.empty();
        
                final int len = player.playlist.size();
                for (int i = 0; i < len; ++i) {
                    // Bail early if cancelled
                    if (isCancelled()) {
                        // Stops the walk. Entries already changed keep their new state, and the
                        // redraw is skipped.
                        break;
                    }
    
                    // Get URL
                    final AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean sameItem = AudioItem.isSame(item, whatsPlaying);
    
                        // If item is in cache
                        if (player.audioCacheService.contains(url)) {
                            final CacheItem cacheItem = player.audioCacheService.getCacheItem(url);
    
                            if (cacheItem.isCached()) {
                                // A fully cached entry is marked as not existing when caching is
                                // off or its file is not on disk.
                                if (!noRemoveCurrent || !player.isCached(url)) {
                                    // With noRemoveCurrent off, every cached entry is cleared
                                    // regardless of isCached. With it on, entries for which
                                    // player.isCached(url) is true are kept.
                                    player.audioCacheService.setExists(url, false);
                                    ret = true;
                                }
                            }
    
                            // Check for Playing/Streaming
                            final CacheState cacheState = cacheItem.getState();
                            // Because of the else, a queued entry is not checked for a stale
                            // playing or streaming state in this pass.
                            if (cacheQueue && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLocal()) {
                                    player.audioCacheService.queueDownload(item.getUri(), false, false);
                                }
                            }
                            else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // Example: the entry says STREAMING, but the service holds a
                                // different list. sameList is then false, so the entry becomes
                                // STOPPED.
                                if (!sameList || !sameItem) {
                                    // Change to stopped
                                    player.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    ret = true;
                                }
                            }
                        }
    
                        // Check for playback state
                        if (sameList && sameItem) {
                            // This runs whether or not contains(url) was true. A service that is
                            // neither playing nor paused leaves the status as it was.
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    ret = true;
                                }
                                else {
                                    player.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    ret = true;
                                }
                            }
                            else if (player.audioService.isPaused()) {
                                player.audioCacheService.setStatus(url, CacheState.PAUSED);
                                ret = true;
                            }
                        }
                    }
                }
            }
    
            // Loop over items
            else {
                // With no bound service, nothing is queued and no status changes; only the exists
                // flags are reconciled.
                final int len = player.playlist.size();
                for (int i = 0; i < len; ++i) {
                    // Bail early if cancelled
                    if (isCancelled()) {
                        break;
                    }
    
                    // Get URL
                    final AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
    
                        // If item is in cache
                        if (player.audioCacheService.contains(url)) {
                            final CacheItem cacheItem = player.audioCacheService.getCacheItem(url);
    
                            if (cacheItem.isCached()) {
                                if (!noRemoveCurrent || !player.isCached(url)) {
                                    player.audioCacheService.setExists(url, false);
                                    ret = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Boxed because the result type is Object; onPostExecute casts it back.
        return new Boolean(ret);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Skipped for a cancelled task or when nothing changed.
        if (!isCancelled() && (Boolean)result) {
            BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * No method here checks this for null.
     */
    Audio83664 player;
}
