/*
 * Keeps the playlist's cache entries in step with the playback service, as an AsyncTask whose
 * audio field the caller fills before execute(). The background pass walks the playlist by index.
 * Cached entries lose their exists flag unless keep-cache is on and isDifferentTrack accepts the
 * URL. With the service bound, it also stops stale PLAYING or STREAMING marks, requeues queued
 * downloads and copies the live state onto the current item. The returned flag decides whether the
 * list adapter is redrawn on the UI thread.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask<Void, Void, Boolean> {
    /**
     * No constructor or setter here assigns it, so it must be set before execute(); doInBackground
     * reads it at once.
     */
    Audio83669 audio;

    @Override
    protected Boolean doInBackground(Void... params) {
        /* Brings the cache entries of the playlist in line with the playback
         * state of the service. Returns true when the list needs redrawing. */
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            return Boolean.valueOf(false);
        }
        
        boolean needsRefresh = false;
        // Both settings are read once per run, so a change made during the loop only applies to
        // the next run.
        boolean keepCacheEnabled = PlaybackFlags.isEnabled();
        boolean queueEnabled = PlaybackFlags.isAutoDownloadEnabled();
        
        // Stays the empty item unless the service is bound and holds this same playlist, so only
        // then can isCurrentItem be true for a row.
        AudioItem currentItem = AudioItem.empty();
        boolean isSamePlaylist = false;
        
        if (this.audio.audioService != null) {
            isSamePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
            if (isSamePlaylist) {
                currentItem = this.audio.audioService.getCurrentItem();
            }
        }

        int playlistSize = this.audio.playlist.size();

        if (this.audio.audioService == null) {
            // Service not bound, handle keep cached cleanup
            for (int idx = 0; idx < playlistSize && !isCancelled(); idx++) {
                AudioItem item = this.audio.playlist.getItem(idx);
                if (item != null) {
                    String itemUrl = item.getUri();
                    if (this.audio.audioCacheService.contains(itemUrl)) {
                        CacheItem cacheItem = this.audio.audioCacheService.getCacheItem(itemUrl);
                        // A cached entry survives only when keep-cache is on and
                        // isDifferentTrack(url) is true; any other cached entry gets exists=false
                        // and a redraw, e.g. with keep-cache off every cached entry is cleared.
                        if (cacheItem.isCached() && keepCacheEnabled &&
                            this.audio.isDifferentTrack(itemUrl)) {
                        } else if (cacheItem.isCached()) {
                            this.audio.audioCacheService.setExists(itemUrl, false);
                            needsRefresh = true;
                        }
                    }
                }
            }
        } else {
            // Service is bound, do full state checks
            for (int idx = 0; idx < playlistSize && !isCancelled(); idx++) {
                AudioItem item = this.audio.playlist.getItem(idx);
                if (item != null) {
                    String itemUrl = item.getUri();
                    boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                    
                    if (this.audio.audioCacheService.contains(itemUrl)) {
                        CacheItem cacheItem = this.audio.audioCacheService.getCacheItem(itemUrl);
                        
                        if (cacheItem.isCached() && keepCacheEnabled &&
                            this.audio.isDifferentTrack(itemUrl)) {
                        } else if (cacheItem.isCached()) {
                            this.audio.audioCacheService.setExists(itemUrl, false);
                            needsRefresh = true;
                        }
                        
                        // The state is read from the entry fetched before setExists, so it may not
                        // show changes made above.
                        CacheState state = cacheItem.getState();
                        
                        
                        // With auto-download on, a QUEUED entry takes the else branch. Otherwise a
                        // PLAYING or STREAMING entry on any row but the current row of the same
                        // playlist becomes STOPPED, e.g. row 3 left STREAMING after playback moved
                        // to row 4.
                        if (!queueEnabled || state != CacheState.QUEUED) {
                            if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                if (!isSamePlaylist || !isCurrentItem) {
                                    this.audio.audioCacheService.setStatus(itemUrl, CacheState.STOPPED);
                                    needsRefresh = true;
                                }
                            }
                        } else {
                            // A queued cacheable item that is not a local file is queued again
                            // through queueDownload, which does not set needsRefresh.
                            if (item.isCacheable() && !item.getType().isLocal()) {
                                this.audio.audioCacheService.queueDownload(item.getUri(), false, false);
                            }
                        }
                    }
                    
                    // Update state to match current playback status
                    if (isSamePlaylist && isCurrentItem) {
                        // Sits outside the contains() check, so the current row gets setStatus
                        // even without a cache entry; if the service is neither playing nor
                        // paused, the status is left alone.
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.audioCacheService.setStatus(itemUrl, CacheState.STREAMING);
                                needsRefresh = true;
                            } else {
                                this.audio.audioCacheService.setStatus(itemUrl, CacheState.PLAYING);
                                needsRefresh = true;
                            }
                        } else if (this.audio.audioService.isPaused()) {
                            this.audio.audioCacheService.setStatus(itemUrl, CacheState.PAUSED);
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
        // Runs on the UI thread; a cancelled run or a false result skips the redraw, and a null
        // adapter is tolerated.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
            if (adapter != null)  {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
}
