/*
 * Reconciles the cache entries of the Audio83670 playlist with the playback service in an
 * AsyncTask. It walks the playlist by index and clears the exists flag of cached entries unless
 * keep-cache is on and isNewUrl accepts the URL. With the audio service bound, it also marks stale
 * PLAYING or STREAMING entries STOPPED, requeues queued downloads and mirrors the service's live
 * state onto the current item. onPostExecute redraws the adapter only when something changed.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class SecondCacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Not assigned in this class; the caller must set it before execute(), since doInBackground
     * dereferences it first.
     */
    Audio83670 audio;

    @Override
    protected Boolean doInBackground(Void... params) {
        // Without a playlist or a bound cache service there is nothing to reconcile, so the run
        // reports no change.
        if (this.audio.playlist == null || this.audio.cacheService == null) {
            return Boolean.FALSE;
        }
        
        boolean needsRefresh = false;
        boolean keepCacheEnabled = PlaybackFlags.isEnabled();
        boolean queueEnabled = PlaybackFlags.isAutoDownloadEnabled();
        
        AudioItem currentItem = AudioItem.empty();
        boolean isSamePlaylist = false;
        
        // isSamePlaylist and currentItem stay false and empty unless the service is bound and
        // plays this playlist; otherwise no row counts as current.
        if (this.audio.audioService != null) {
            isSamePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
            if (isSamePlaylist) {
                currentItem = this.audio.audioService.getCurrentItem();
            }
        }
        
        int playlistSize = this.audio.playlist.size();

        if (this.audio.audioService == null) {
            for (int idx = 0; idx < playlistSize && !isCancelled(); idx++) {
                AudioItem item = this.audio.playlist.getItem(idx);
                
                if (item != null) {
                    String itemUrl = item.getUri();
                    
                    if (this.audio.cacheService.contains(itemUrl)) {
                        CacheItem cacheItem = this.audio.cacheService.getCacheItem(itemUrl);
                        
                        // Example: a cached entry with keep-cache off, or with isNewUrl false,
                        // gets exists=false and sets needsRefresh; a cached entry passing all
                        // three tests is left untouched.
                        if (cacheItem.isCached() && keepCacheEnabled && this.audio.isNewUrl(itemUrl)) {
                            // Skip the new track
                        } else if (cacheItem.isCached()) {
                            this.audio.cacheService.setExists(itemUrl, false);
                            needsRefresh = true;
                        }
                    }
                }
            }
        } else {
            for (int idx = 0; idx < playlistSize && !isCancelled(); idx++) {
                AudioItem item = this.audio.playlist.getItem(idx);
                
                if (item != null) {
                    String itemUrl = item.getUri();
                    boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                    
                    if (this.audio.cacheService.contains(itemUrl)) {
                        CacheItem cacheItem = this.audio.cacheService.getCacheItem(itemUrl);
                        
                        if (cacheItem.isCached() && keepCacheEnabled && this.audio.isNewUrl(itemUrl)) {
                        } else if (cacheItem.isCached()) {
                            this.audio.cacheService.setExists(itemUrl, false);
                            needsRefresh = true;
                        }
                        
                        // The state comes from the entry read before setExists.
                        CacheState state = cacheItem.getState();
                                              
                        // When queue mode is on, queued cacheable items that are not local files
                        // are queued again without setting needsRefresh.
                        if (queueEnabled && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLocal()) {
                                this.audio.cacheService.queueDownload(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // A leftover PLAYING or STREAMING mark is reset to STOPPED unless this
                            // row is the current item of the same playlist, e.g. row 2 still
                            // PLAYING after the service moved to row 5.
                            if (!isSamePlaylist || !isCurrentItem) {
                                this.audio.cacheService.setStatus(itemUrl, CacheState.STOPPED);
                                needsRefresh = true;
                            }
                        }
                    }
                    
                    // Checked even when the cache has no entry for the row. Playing maps to
                    // STREAMING or PLAYING by isStreaming(), paused maps to PAUSED, and any other
                    // player state leaves the status as is.
                    if (isSamePlaylist && isCurrentItem) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.cacheService.setStatus(itemUrl, CacheState.STREAMING);
                                needsRefresh = true;
                            } else {
                                this.audio.cacheService.setStatus(itemUrl, CacheState.PLAYING);
                                needsRefresh = true;
                            }
                        } else if (this.audio.audioService.isPaused()) {
                            this.audio.cacheService.setStatus(itemUrl, CacheState.PAUSED);
                            needsRefresh = true;
                        }
                    }
                }
            }
        }
        
        return Boolean.valueOf(needsRefresh);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On the UI thread, the adapter is redrawn only for an uncancelled run that changed
        // something; a null adapter is skipped.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
            
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
}
