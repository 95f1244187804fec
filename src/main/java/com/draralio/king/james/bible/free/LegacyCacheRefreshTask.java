package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache flags and playback states for the activity's playlist;
 * returns Boolean true when any entry changed so the list redraws.
 */
final class LegacyCacheRefreshTask extends AsyncTask {
    LegacyCacheRefreshTask() {
    }

    /**
     * The activity field must be set before execute, since the constructor takes nothing.
     */
    protected final Object doInBackground(Object params[]) {
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // always false.
        if (activity.playlist == null || activity.audioCacheService == null) {
            boolean changed = false;
            if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return new Boolean(changed);
        }
        // Flags are read once so the whole pass uses consistent settings.
        boolean protectionEnabled = PlaybackFlags.isProtectionEnabled();
        boolean queueingEnabled = PlaybackFlags.isQueueingEnabled();
        boolean changed = false;
        // Without a playback service no item can be current, so only the cached flag is cleared.
        if (activity.audioService == null) {
            int i = activity.playlist.size();
            changed = false;
            // The loop stops early on cancel; whatever was already changed stays changed.
            for (int j = 0; j < i && !isCancelled(); j++) {
                AudioItem listItem = activity.playlist.getItem(j);
                if (listItem != null) {
                    String key = listItem.getKey();
                    if (activity.audioCacheService.contains(key)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(key);
                        // A cached item keeps its flag only when protection is on and the key is
                        // protected.
                        if (cacheItem.isCached() && (!protectionEnabled || !Audio83621.isProtected(activity, key))) {
                            activity.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }

        } else {
            // Only when this playlist is the one the service plays can any item be current;
            // otherwise an empty item is compared so none matches.
            boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            AudioItem currentItem;
            if (isCurrentPlaylist)
                currentItem = activity.audioService.getCurrentItem();
            else
                currentItem = AudioItem.empty();
            int k = activity.playlist.size();
            for (int l = 0; l < k && !isCancelled(); l++) {
                AudioItem listItem = activity.playlist.getItem(l);
                if (listItem != null) {
                    String key = listItem.getKey();
                    boolean isCurrentItem = listItem.isSameAs(currentItem);
                    if (activity.audioCacheService.contains(key)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(key);
                        if (cacheItem.isCached() && (!protectionEnabled || !Audio83621.isProtected(activity, key))) {
                            activity.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // With queueing enabled, queued non-local cacheable items are handed to
                        // enqueue again.
                        if (queueingEnabled && cacheState == CacheState.QUEUED)
                            if (listItem.isCacheable() && !listItem.getSource().isLocal()) {
                                activity.audioCacheService.enqueue(listItem.getKey(), false, false);
                            }
                        // A playing or streaming mark is stale unless the item is the current one
                        // of the current playlist, so it drops to STOPPED.
                        if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                            activity.audioCacheService.setState(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item gets its live state: STREAMING or PLAYING while playing,
                    // PAUSED when paused; other states leave it as set above.
                    if (isCurrentPlaylist && isCurrentItem)
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setState(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.setState(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setState(key, CacheState.PAUSED);
                            changed = true;
                        }
                }
            }

        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // A cancelled run never touches the adapter even if it reported changes.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio83621 activity;
}
