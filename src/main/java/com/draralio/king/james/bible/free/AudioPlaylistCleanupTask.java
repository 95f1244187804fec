package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background reconciliation of cache pins and play states for the playlist.
 */
final class AudioPlaylistCleanupTask extends AsyncTask {
    Audio83625 audio;
    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed = false;
        // Needs both playlist and cache service; otherwise reports no change.
        if (audio.playlist == null || audio.cacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService service = audio.cacheService;
            }
            return Boolean.valueOf(changed);
        }

        boolean keepCached = PlaybackFlags.isKeepCached();
        boolean queueEnabled = PlaybackFlags.isQueueEnabled();
        if (audio.audioService != null) {
            boolean isCurrent = audio.playlist.isCurrent(audio.audioService.getPlaylist());
            // A playlist that is not the service's uses the empty item, so nothing here is
            // current.
            AudioItem currentItem = isCurrent ? audio.audioService.getCurrentItem() : AudioItem.empty();
            int size = audio.playlist.size();
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item != null) {
                    String key = item.getKey();
                    boolean isPlayItem = item.matches(currentItem);
                    if (audio.cacheService.hasItem(key)) {
                        CacheItem cacheItem = audio.cacheService.getItem(key);
                        if (cacheItem.needsCleanup()) {
                            boolean shouldUnpin = true;
                            // Keep-cached protects flagged entries from unpinning.
                            if (keepCached && Audio83625.isProtected(audio, key)) {
                                shouldUnpin = false;
                            }
                            if (shouldUnpin) {
                                audio.cacheService.setPinned(key, false);
                                changed = true;
                            }
                        }
                        CacheState state = cacheItem.getState();
                        // Queued entries unpin silently, without forcing a redraw.
                        if (queueEnabled && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLocal()) {
                                audio.cacheService.setPinned(item.getKey(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !isPlayItem)) {
                            audio.cacheService.setState(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Live service state overrides the reset for the current item.
                    if (isCurrent && isPlayItem) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.cacheService.setState(key, CacheState.STREAMING);
                            } else {
                                audio.cacheService.setState(key, CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (audio.audioService.isPaused()) {
                            audio.cacheService.setState(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
            return Boolean.valueOf(changed);
        }

        // No audio service: only the unpin pass runs.
        int size = audio.playlist.size();
        for (int i = 0; i < size && !isCancelled(); i++) {
            AudioItem item = audio.playlist.getItem(i);
            if (item != null) {
                String key = item.getKey();
                if (audio.cacheService.hasItem(key)) {
                    CacheItem cacheItem = audio.cacheService.getItem(key);
                    if (cacheItem.needsCleanup()) {
                        boolean shouldUnpin = true;
                        if (keepCached && Audio83625.isProtected(audio, key)) {
                            shouldUnpin = false;
                        }
                        if (shouldUnpin) {
                            audio.cacheService.setPinned(key, false);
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
        Boolean changed = (Boolean)result;
        // Skips the redraw when cancelled or unchanged.
        if (isCancelled() || !changed.booleanValue()) {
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
