/*
 * Background pass over an Audio83666 playlist that reconciles audioCache entries with disk files
 * and playback state. doInBackground runs on a worker thread: it clears cached entries whose file
 * is gone or when caching is off, queues QUEUED remote downloads, stops entries that are no longer
 * playing and writes the current track's state. It returns whether anything changed.
 * onPostExecute, on the UI thread, refreshes the adapter for a true result. The audio field must
 * be set before execute.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs the cache states of the playlist's items in the background and
 * refreshes the list when anything changed.
 */
final class PlaylistCacheSyncTask2
    extends AsyncTask {
    /**
     * Owning activity; the constructor leaves this unset, so the caller assigns it.
     */
    Audio83666 audio;

    PlaylistCacheSyncTask2() {
  }

    @Override
    protected final void onCancelled() {
  }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set by each setExists or setStatus call; queueDownload does not set it, so queuing alone
        // triggers no adapter refresh.
        boolean changed = false;
        // Without a playlist or audioCache, the pass is skipped and false is returned.
        if (this.audio.playlist != null && this.audio.audioCache != null) {
            boolean streamFlag = PlaybackFlags.isEnabled();
            boolean stopFlag = PlaybackFlags.isAutoDownloadEnabled();
            if (this.audio.audioService != null) {
                // True only when the service is playing this very playlist.
                boolean playingMatch = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                // When the playlists differ, the item from AudioItem.empty() stands in for the current
                // track.
                AudioItem currentTrack = playingMatch ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = this.audio.playlist.size();

                // Cancelling stops the loop before the next item; changes already written stay in
                // place.
                for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem trackItem = this.audio.playlist.getItem(i);
                    if (trackItem != null) {
                        String url = trackItem.getUri();
                        boolean isCurrent = AudioItem.isSame(trackItem, currentTrack);
                        if (this.audio.audioCache.contains(url)) {
                            CacheItem cachedItem = this.audio.audioCache.getCacheItem(url);
                            if (cachedItem.isCached()) {
                                // A fully cached entry is kept only when caching is on and its
                                // file is on disk; otherwise setExists(url, false) is applied.
                                boolean keepIt = streamFlag && this.audio.isCached(url);
                                if (!keepIt) {
                                    this.audio.audioCache.setExists(url, false);
                                    changed = true;
                                }
                            }

                            CacheState stateNow = cachedItem.getState();
                            // Example: with stopFlag true, a QUEUED item that is cacheable and not
                            // local is queued for download. If stopFlag is false, a QUEUED item
                            // falls through and, not being PLAYING or STREAMING, is left alone.
                            if (stopFlag && stateNow == CacheState.QUEUED) {
                                if (trackItem.isCacheable()) {
                                    if (!trackItem.getType().isLocal()) {
                                        this.audio.audioCache.queueDownload(trackItem.getUri(), false, false);
                                    }
                                }
                            } else if ((stateNow == CacheState.PLAYING || stateNow == CacheState.STREAMING) && (!playingMatch || !isCurrent)) {
                                this.audio.audioCache.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // Runs whether or not the url is cached, so the current track's state is
                        // written from the service: STREAMING or PLAYING while isPlaying() is true,
                        // PAUSED when isPaused() is true.
                        if (playingMatch && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCache.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.audioCache.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCache.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound service only the isCached pass runs; no play state is touched.
                int itemCount = this.audio.playlist.size();

                for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem trackItem = this.audio.playlist.getItem(i);
                    if (trackItem != null) {
                        String url = trackItem.getUri();
                        if (this.audio.audioCache.contains(url)) {
                            CacheItem cachedItem = this.audio.audioCache.getCacheItem(url);
                            if (cachedItem.isCached()) {
                                boolean keepIt = streamFlag && this.audio.isCached(url);
                                if (!keepIt) {
                                    this.audio.audioCache.setExists(url, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Boxed for the raw AsyncTask; onPostExecute casts it back to Boolean.
        return Boolean.valueOf(changed);
  }

    @Override
    protected final void onPostExecute(Object result) {
        // Refresh only when the run was not cancelled and reported a change; a missing adapter is
        // skipped.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

  }
}
