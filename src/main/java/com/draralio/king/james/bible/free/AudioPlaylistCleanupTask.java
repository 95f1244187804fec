/*
 * Runs a background pass over Audio83625's playlist that reconciles cache entries with playback.
 * Cached entries are unpinned unless keepCached is on and the activity's isCached accepts the key,
 * queued entries can be queued again, and the current item's state follows the player while other
 * playing entries are stopped. The Boolean result tells onPostExecute whether to refresh the
 * adapter. The audio field is read without a null check, so it has to be assigned before the task
 * runs.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioPlaylistCleanupTask extends AsyncTask {
    Audio83625 audio;
    @Override
    protected final Object doInBackground(Object... params) {
        // Any cache write sets this flag, so an unchanged pass skips the list refresh.
        boolean changed = false;
        // With a missing playlist or cache service there is nothing to compare, so the result is
        // false.
        if (audio.playlist == null || audio.cacheService == null) {
            return Boolean.valueOf(changed);
        }

        // Both flags are read once, so the whole pass uses one set of settings.
        boolean keepCached = PlaybackFlags.isEnabled();
        boolean queueEnabled = PlaybackFlags.isAutoDownloadEnabled();
        if (audio.audioService != null) {
            // isCurrent is true only when the service plays this same playlist; otherwise
            // currentItem is the empty item, so isPlayItem is false for every entry.
            boolean isCurrent = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
            AudioItem currentItem = isCurrent ? audio.audioService.getCurrentItem() : AudioItem.empty();
            int size = audio.playlist.size();
            // Checked before each item, so cancel(true) ends the pass early and keeps whatever
            // changes were already made.
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    boolean isPlayItem = AudioItem.isSame(item, currentItem);
                    if (audio.cacheService.contains(key)) {
                        CacheItem cacheItem = audio.cacheService.getCacheItem(key);
                        if (cacheItem.isCached()) {
                            boolean shouldUnpin = true;
                            // Example: keepCached true and isCached(key) true keeps the pin; if
                            // either is false, the entry is unpinned and a change is recorded.
                            if (keepCached && audio.isCached(key)) {
                                shouldUnpin = false;
                            }
                            if (shouldUnpin) {
                                audio.cacheService.setExists(key, false);
                                changed = true;
                            }
                        }
                        CacheState state = cacheItem.getState();
                        // QUEUED entries are queued again for cacheable remote items without
                        // counting as a change; PLAYING or STREAMING entries are stopped unless
                        // this is the service's current item.
                        if (queueEnabled && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLocal()) {
                                audio.cacheService.queueDownload(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !isPlayItem)) {
                            audio.cacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Applied whether or not the cache held the key: a playing service yields
                    // STREAMING or PLAYING, a paused one yields PAUSED, and any other state leaves
                    // the entry as it is.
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

        // Without a player service only unpinning runs, and no state is touched.
        int size = audio.playlist.size();
        for (int i = 0; i < size && !isCancelled(); i++) {
            AudioItem item = audio.playlist.getItem(i);
            if (item != null) {
                String key = item.getUri();
                if (audio.cacheService.contains(key)) {
                    CacheItem cacheItem = audio.cacheService.getCacheItem(key);
                    if (cacheItem.isCached()) {
                        boolean shouldUnpin = true;
                        if (keepCached && audio.isCached(key)) {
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
        // The cast relies on doInBackground returning a Boolean on every path, which it does.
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
