/*
 * A background task that walks an Audio83663 screen's playlist and reconciles each item's cache
 * entry with what the audio service is doing. doInBackground runs on an AsyncTask worker and
 * returns a Boolean that is true once any setExists or setStatus call was made. onPostExecute then
 * redraws the list adapter. The player field must be assigned before execute, since nothing in
 * this class sets it. There are two loops. With a bound service, the loop also re-queues downloads
 * and aligns the playing, streaming, paused and stopped states. Without a bound service, the loop
 * only updates the exists flags.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask<Object, Integer, Object> {
    @Override
    protected final Object doInBackground(Object... params) {
        // The result stays false, so there is no redraw, when the playlist or cache service is
        // missing. Once it is set true it never resets, so a single change anywhere is enough to
        // redraw.
        boolean ret = false;

        // Nothing to do if cache not initialized
        if (player.playlist == null || player.cacheService == null) {
        }
        else {
            // Read cache flags
            final boolean noRemoveCurrent = PlaybackFlags.isEnabled();
            // Both flags are read once per run, so a change made during the walk is only seen on
            // the next run.
            final boolean cacheQueue = PlaybackFlags.isAutoDownloadEnabled();

            // Loop over playlist
            if (player.audioService != null) {
                // The service's current item is used for comparison only when it holds the same
                // list; otherwise each item is compared with AudioItem.empty().
                final boolean sameList = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                final AudioItem whatsPlaying = sameList ? player.audioService.getCurrentItem() : AudioItem.empty();
        
                final int len = player.playlist.size();
                for (int i = 0; i < len; ++i) {
                    // Bail early if cancelled
                    if (isCancelled()) {
                        // Entries already changed keep their new state; a cancelled task only
                        // skips the redraw.
                        break;
                    }
    
                    // Get URL
                    final AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean sameItem = AudioItem.isSame(item, whatsPlaying);
    
                        // If item is in cache
                        if (player.cacheService.contains(url)) {
                            final CacheItem cacheItem = player.cacheService.getCacheItem(url);
    
                            if (cacheItem.isCached()) {
                                // A fully cached entry is marked as not existing when caching is
                                // off or its file is not on disk.
                                if (!noRemoveCurrent || !Audio83663.isCurrentTrack(player, url)) {
                                    // With noRemoveCurrent off, every cached entry in the list is
                                    // cleared. With it on, the current track's entry is kept.
                                    player.cacheService.setExists(url, false);
                                    ret = true;
                                }
                            }
    
                            // Check for Playing/Streaming
                            final CacheState cacheState = cacheItem.getState();
                            // Re-queued only when auto download is on and the item is cacheable
                            // and not local. Because of the else, a queued entry is never checked
                            // for a stale playing or streaming state in this pass.
                            if (cacheQueue && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLocal()) {
                                    player.cacheService.queueDownload(item.getUri(), false, false);
                                }
                            }
                            else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // Example: the entry says PLAYING, but the service is playing
                                // another item of the same list. sameItem is then false, so the
                                // entry becomes STOPPED.
                                if (!sameList || !sameItem) {
                                    // Change to stopped
                                    player.cacheService.setStatus(url, CacheState.STOPPED);
                                    ret = true;
                                }
                            }
                        }
    
                        // Check for playback state
                        if (sameList && sameItem) {
                            // This block does not depend on the contains(url) check, so the
                            // current item's status is set even when it has no entry. Streaming is
                            // tested before plain playing, and a service that is neither playing
                            // nor paused leaves the status unchanged.
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.cacheService.setStatus(url, CacheState.STREAMING);
                                    ret = true;
                                }
                                else {
                                    player.cacheService.setStatus(url, CacheState.PLAYING);
                                    ret = true;
                                }
                            }
                            else if (player.audioService.isPaused()) {
                                player.cacheService.setStatus(url, CacheState.PAUSED);
                                ret = true;
                            }
                        }
                    }
                }
            }
    
            // Loop over items
            else {
                // With no bound service, only the exists flags are reconciled: nothing is queued
                // and no status changes.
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
                        if (player.cacheService.contains(url)) {
                            final CacheItem cacheItem = player.cacheService.getCacheItem(url);
    
                            if (cacheItem.isCached()) {
                                if (!noRemoveCurrent || !Audio83663.isCurrentTrack(player, url)) {
                                    player.cacheService.setExists(url, false);
                                    ret = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Boxed because the task's result type is Object; onPostExecute casts it back.
        return new Boolean(ret);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread. It is skipped when the task was cancelled or when nothing
        // changed.
        if (!isCancelled() && (Boolean)result) {
            BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Every method here reads this without a null check.
     */
    Audio83663 player;
}
