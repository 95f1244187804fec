/*
 * Walks the Audio83624 playlist on a background thread and brings each item's cache entry in line
 * with the player. Cached entries are unpinned unless protection applies, queued entries may be
 * queued for download again, and stale playing or streaming states are reset while the current
 * item's state mirrors the player. doInBackground returns whether anything changed, and
 * onPostExecute refreshes the list adapter only then. The audio field is read without a null
 * check, so it must be assigned before the task runs.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioCacheCleanupTask extends AsyncTask {
    Audio83624 audio;
    @Override
    protected final Object doInBackground(Object... params) {
        // Every cache write below sets this flag, so a pass that changes nothing skips the UI
        // refresh.
        boolean changed = false;
        // With no playlist or no bound cache service there is nothing to reconcile, so the task
        // reports no change.
        if (audio.playlist == null || audio.cacheService == null) {
            return Boolean.valueOf(changed);
        }

        // Both flags are read once per run, so every item in this pass sees the same settings.
        boolean keepCached = PlaybackFlags.isEnabled();
        boolean queueEnabled = PlaybackFlags.isAutoDownloadEnabled();
        // With the player service bound, play state is reconciled as well; otherwise only the
        // unpinning pass further down runs.
        if (audio.audioService != null) {
            // The current item counts only when the service plays this same playlist; otherwise
            // currentItem is the empty item and isPlayItem is false for every entry.
            boolean isCurrent = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
            AudioItem currentItem = isCurrent ? audio.audioService.getCurrentItem() : AudioItem.empty();
            int size = audio.playlist.size();
            // Checking isCancelled before each item lets a cancel stop the loop between items,
            // keeping the changes made so far.
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    boolean isPlayItem = AudioItem.isSame(item, currentItem);
                    if (audio.cacheService.contains(key)) {
                        CacheItem cacheItem = audio.cacheService.getCacheItem(key);
                        if (cacheItem.isCached()) {
                            boolean shouldUnpin = true;
                            // Example: with keepCached off, every cached entry is unpinned; with
                            // it on, only entries that Audio83624.isProtected does not accept are
                            // unpinned.
                            if (keepCached && Audio83624.isProtected(audio, key)) {
                                shouldUnpin = false;
                            }
                            if (shouldUnpin) {
                                audio.cacheService.setExists(key, false);
                                changed = true;
                            }
                        }
                        CacheState state = cacheItem.getState();
                        // Queued entries are queued again only for cacheable, non-local items, and
                        // this does not count as a change; playing or streaming entries that are
                        // not the player's current item are set to stopped.
                        if (queueEnabled && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLocal()) {
                                audio.cacheService.queueDownload(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !isPlayItem)) {
                            audio.cacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This runs even when the cache has no entry for the key; a paused player
                    // yields PAUSED, and any other non-playing state leaves the entry untouched.
                    if (isCurrent && isPlayItem) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.cacheService.setStatus(key, CacheState.STREAMING);
                            } else {
                                audio.cacheService.setStatus(key, CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (audio.audioService.isPaused()) {
                            audio.cacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
            return Boolean.valueOf(changed);
        }

        // Without a player service: the same unpinning as above, with no state changes.
        int size = audio.playlist.size();
        for (int i = 0; i < size && !isCancelled(); i++) {
            AudioItem item = audio.playlist.getItem(i);
            if (item != null) {
                String key = item.getUri();
                if (audio.cacheService.contains(key)) {
                    CacheItem cacheItem = audio.cacheService.getCacheItem(key);
                    if (cacheItem.isCached()) {
                        boolean shouldUnpin = true;
                        if (keepCached && Audio83624.isProtected(audio, key)) {
                            shouldUnpin = false;
                        }
                        if (shouldUnpin) {
                            audio.cacheService.setExists(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast relies on doInBackground returning a Boolean, which every path does; on cancel
        // or with no change the adapter is left alone.
        if (isCancelled() || !((Boolean)result).booleanValue()) {
            return;
        }
        BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
