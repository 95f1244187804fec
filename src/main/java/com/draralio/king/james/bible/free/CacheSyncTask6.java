/*
 * Background task that reconciles an Audio83638 playlist with the audio cache service and the
 * playback service, then refreshes the list adapter if any entry changed. For each playlist item
 * known to the cache, it clears the exists flag when caching is disabled or the owner no longer
 * reports the key as cached. It re-queues queued downloads when auto-download is on and stops
 * playing or streaming states on items that are not current. With a playback service present, it
 * also marks the current item as streaming, playing or paused.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask<Object, Object, Object> {
        /**
         * Must be assigned before execute; doInBackground and onPostExecute both dereference it
         * without a null check.
         */
        Audio83638 owner;

        @Override
        protected Object doInBackground(Object... params) {
            // Set whenever any cache entry is altered; the returned value tells onPostExecute
            // whether to refresh the list.
            boolean changed = false;
            if (owner.playlist != null && owner.audioCacheService != null) {
                boolean cacheEnabled = PlaybackFlags.isEnabled();
                boolean queueEnabled = PlaybackFlags.isAutoDownloadEnabled();
                if (owner.audioService != null) {
                    // The service's current item is used only when both hold the same playlist;
                    // otherwise the comparison is made against AudioItem.empty().
                    boolean hasPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                    AudioItem currentItem = hasPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int itemCount = owner.playlist.size();
                    // isCancelled is checked on every step, so cancelling stops the scan early,
                    // and changes already written stay in the cache.
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String key = item.getUri();
                            boolean isCurrent = AudioItem.isSame(item, currentItem);
                            if (owner.audioCacheService.contains(key)) {
                                CacheItem cacheItem = owner.audioCacheService.getCacheItem(key);
                                // Example: a cached entry with cacheEnabled false, or with
                                // owner.isCached(key) false, gets setExists(key, false).
                                if (cacheItem.isCached() && (!cacheEnabled || !owner.isCached(key))) {
                                    owner.audioCacheService.setExists(key, false);
                                    changed = true;
                                }
                                CacheState state = cacheItem.getState();
                                // With auto-download off, a QUEUED entry falls through to the
                                // else-if below, which does not match it, so nothing happens. With
                                // it on, only cacheable, non-local items are queued again.
                                if (queueEnabled && state == CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.getType().isLocal()) {
                                        owner.audioCacheService.queueDownload(item.getUri(), false, false);
                                    }
                                } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                    // A playing or streaming state on an entry that is not the
                                    // service's current item is turned into STOPPED.
                                    if (!hasPlaylist || !isCurrent) {

                                        owner.audioCacheService.setStatus(key, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // This runs even when contains(key) was false, so the current item's
                            // status is written regardless of whether the cache already tracked
                            // it.
                            if (hasPlaylist && isCurrent) {
                                // Playing takes precedence over paused; when the service is
                                // neither, the status is left unchanged.
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        owner.audioCacheService.setStatus(key, CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        owner.audioCacheService.setStatus(key, CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (owner.audioService.isPaused()) {
                                    owner.audioCacheService.setStatus(key, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a playback service, only the exists flag is reconciled and no status
                    // is touched. This branch tests isCached(key) instead of contains(key).
                    int itemCount = owner.playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String key = item.getUri();
                            if (owner.audioCacheService.isCached(key)) {
                                CacheItem cacheItem = owner.audioCacheService.getCacheItem(key);
                                if (cacheItem.isCached() && (!cacheEnabled || !owner.isCached(key))) {
                                    owner.audioCacheService.setExists(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            return new Boolean(changed);
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground always returns a non-null Boolean, so the cast and unboxing do not
            // throw. A cancelled task or a null adapter skips the refresh.
            if (!isCancelled() && (Boolean)result) {
                BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
}
