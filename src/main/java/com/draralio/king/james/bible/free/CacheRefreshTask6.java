/*
 * Runs a background pass over the activity's playlist that brings each cached entry's recorded
 * state in line with what is on disk and what the playback service reports, then refreshes the
 * list adapter when anything changed. doInBackground marks missing files as not existing,
 * re-queues queued downloads, stops stale playing or streaming marks and sets the current item's
 * state. onPostExecute acts on the returned flag unless the task was cancelled.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

    final class CacheRefreshTask6 extends AsyncTask {
        /**
         * No constructor here sets this; it must be assigned before execute, as both callbacks
         * dereference it.
         */
        Audio83620 activity;
        
        @Override
        protected final void onPostExecute(final Object o) {
            // Skipped after cancellation, so a cancelled pass never touches the adapter even if it
            // already changed entries.
            if (!this.isCancelled() && (Boolean)o) {
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
        }
        
        @Override
        protected final Object doInBackground(final Object... array) {
            boolean changed;
            // Without a playlist or a cache service the pass returns false and the adapter is left
            // alone.
            if (this.activity.playlist != null && this.activity.audioCacheService != null) {
                // Both settings are read once, so the whole pass uses the same values.
                final boolean skipPlaying = PlaybackFlags.isEnabled();
                final boolean processQueued = PlaybackFlags.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    // When the service plays a different playlist, the current item is
                    // AudioItem.empty(), and the PLAYING/STREAMING reset below then applies to
                    // every entry of this playlist.
                    final boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    final AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = this.activity.playlist.size();
                    changed = false;
                    // isCancelled is checked before each item, so a cancel stops the pass between
                    // items.
                    for (int i = 0; i < count && !this.isCancelled(); ++i) {
                        final AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem != null) {
                            final String url = audioItem.getUri();
                            final boolean isCurrent = AudioItem.isSame(audioItem, currentItem);
                            if (this.activity.audioCacheService.contains(url)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(url);
                                // A fully cached entry is marked as not existing when caching is
                                // off or its file is not on disk.
                                if (cacheItem.isCached() && !(skipPlaying && this.activity.isCached(url))) {
                                    this.activity.audioCacheService.setExists(url, false);
                                    changed = true;
                                }
                                final CacheState state = cacheItem.getState();
                                // A queued entry goes back to the download queue only when auto
                                // download is enabled and the item has a public URI of a non-local
                                // type.
                                if (processQueued && state == CacheState.QUEUED) {
                                    if (audioItem.hasPublicUri() && !audioItem.getType().isLocal()) {
                                        this.activity.audioCacheService.queueDownload(audioItem.getUri(), false, false);
                                    }
                                }
                                else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    this.activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item's state follows the service: streaming gives
                            // STREAMING, other playback PLAYING, and pause PAUSED; any other
                            // player state leaves the state as it is.
                            if (samePlaylist && isCurrent) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                        changed = true;
                                    }
                                    else {
                                        this.activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                        changed = true;
                                    }
                                }
                                else if (this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // With no playback service only the on-disk existence check runs; no playback
                    // state is changed.
                    final int count = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); ++i) {
                        final AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem != null) {
                            final String url = audioItem.getUri();
                            if (this.activity.audioCacheService.contains(url)
                                    && this.activity.audioCacheService.getCacheItem(url).isCached()
                                    && !(skipPlaying && this.activity.isCached(url))) {
                                this.activity.audioCacheService.setExists(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                changed = false;
            }
            return Boolean.valueOf(changed);
        }
        
        @Override
        protected final void onCancelled() {
        }
    }
