/*
 * Walks the activity's playlist on a background thread and matches each track's cache entry to
 * what the playback service reports, then redraws the list if anything changed. With a playback
 * service present it clears cached flags, sends queued downloads out again, stops stale playing or
 * streaming marks, and marks the current track as streaming, playing or paused. Without a playback
 * service it only clears cached flags. Both loops stop early once the task is cancelled, and the
 * Boolean result is passed to onPostExecute on the UI thread.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83665CacheRefreshTask extends AsyncTask
{
    /**
     * The task reads this field with no null check, so it must be assigned before the task runs.
     */
    Audio83665 audio;
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        boolean changed = false;
        // With no playlist or no cache service there is nothing to match, so the result is false
        // and no redraw follows.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            return new Boolean(changed);
        }
        // When keepCached is true, tracks for which isTrackProtected returns true keep their
        // cached flag. prefetchQueued decides whether QUEUED entries go back to the downloader.
        final boolean keepCached = PlaybackFlags.isEnabled();
        final boolean prefetchQueued = PlaybackFlags.isAutoDownloadEnabled();
        boolean cleared = false;
        if (this.audio.audioService != null) {
            // samePlaylist is 1 only when the service holds this activity's playlist. Otherwise
            // currentItem is AudioItem.empty(), and the current-track branches below are skipped
            // through the samePlaylist check.
            final int samePlaylist = (this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist())) ? 1 : 0;
            final AudioItem currentItem = (samePlaylist != 0) ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            final int count = this.audio.playlist.size();
            changed = false;
            int i = 0;
            while (i < count && !this.isCancelled()) {
                final AudioItem item = this.audio.playlist.getItem(i);
                if (item != null) {
                    final String key = item.getUri();
                    final boolean isCurrent = AudioItem.isSame(item, currentItem);
                    if (this.audio.audioCacheService.contains(key)) {
                        final CacheItem cacheItem = this.audio.audioCacheService.getCacheItem(key);
                        // A cached entry is reset unless keepCached is on and the track is
                        // protected. For example, with keepCached false every cached entry in the
                        // playlist is reset.
                        if (cacheItem.isCached() && (!keepCached || !Audio83665.isTrackProtected(this.audio, key))) {
                            this.audio.audioCacheService.setExists(key, false);
                            changed = true;
                        }
                        final CacheState state = cacheItem.getState();
                        // Queued entries are sent back to the downloader only for cacheable,
                        // non-local items. When this branch is taken the STOPPED branch below
                        // cannot run for that entry.
                        if (prefetchQueued && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLocal()) {
                                this.audio.audioCacheService.queueDownload(item.getUri(), false, false);
                            }
                        }
                        else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (samePlaylist == 0 || !isCurrent)) {
                            this.audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current track's status is set even when contains(key) was false. A
                    // current track that is neither playing nor paused keeps its previous status.
                    if (samePlaylist != 0 && isCurrent) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            }
                            else {
                                this.audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        }
                        else if (this.audio.audioService.isPaused()) {
                            this.audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                ++i;
            }
            return new Boolean(changed);
        }
        // Without a playback service only the cached-flag reset runs, and play states are left as
        // they are.
        final int count = this.audio.playlist.size();
        cleared = false;
        int j = 0;
        while (j < count && !this.isCancelled()) {
            final AudioItem item = this.audio.playlist.getItem(j);
            if (item != null) {
                final String key = item.getUri();
                if (this.audio.audioCacheService.contains(key) && this.audio.audioCacheService.getCacheItem(key).isCached() && (!keepCached || !Audio83665.isTrackProtected(this.audio, key))) {
                    this.audio.audioCacheService.setExists(key, false);
                    cleared = true;
                }
            }
            ++j;
        }
        return new Boolean(cleared);
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(final Object o) {
        // Only a run that finished without cancellation and reported a change redraws the list. A
        // null adapter is skipped.
        if (!this.isCancelled() && (Boolean)o) {
            final BaseAdapter baseAdapter = (BaseAdapter)this.audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
