/*
 * Runs the same cache reconciliation for an Audio83621 screen and its playlist field. On a
 * background thread it clears stale cached flags, queues pending downloads again and sets each
 * item's status from the bound audio service. onPostExecute then redraws the list if
 * doInBackground returned true. When no audio service is bound, only the cached flags are checked.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LegacyCacheRefreshTask extends AsyncTask {
    /**
     * activity is not set here and must be assigned before execute, since doInBackground reads it
     * first.
     */
    LegacyCacheRefreshTask() {
    }

    protected final Object doInBackground(Object params[]) {
        // A missing playlist or cache service leaves nothing to reconcile, so false is returned.
        if (activity.playlist == null || activity.audioCacheService == null) {
            boolean changed = false;
            return new Boolean(changed);
        }
        boolean protectionEnabled = PlaybackFlags.isEnabled();
        boolean queueingEnabled = PlaybackFlags.isAutoDownloadEnabled();
        boolean changed = false;
        if (activity.audioService == null) {
            int i = activity.playlist.size();
            changed = false;
            for (int j = 0; j < i && !isCancelled(); j++) {
                AudioItem listItem = activity.playlist.getItem(j);
                if (listItem != null) {
                    String key = listItem.getUri();
                    if (activity.audioCacheService.contains(key)) {
                        CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                        // A cached flag is kept only while protection is enabled and
                        // Audio83621.access$3400 returns true for the key. In every other case it
                        // is cleared and changed is set.
                        if (cacheItem.isCached() && (!protectionEnabled || !Audio83621.access$3400(activity, key))) {
                            activity.audioCacheService.setExists(key, false);
                            changed = true;
                        }
                    }
                }
            }

        } else {
            // When the service holds a different playlist, AudioItem.empty() is compared instead
            // of the service's item, and every PLAYING or STREAMING entry is stopped below.
            boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem currentItem;
            if (isCurrentPlaylist)
                currentItem = activity.audioService.getCurrentItem();
            else
                currentItem = AudioItem.empty();
            int k = activity.playlist.size();
            for (int l = 0; l < k && !isCancelled(); l++) {
                AudioItem listItem = activity.playlist.getItem(l);
                if (listItem != null) {
                    String key = listItem.getUri();
                    boolean isCurrentItem = AudioItem.isSame(listItem, currentItem);
                    if (activity.audioCacheService.contains(key)) {
                        CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                        if (cacheItem.isCached() && (!protectionEnabled || !Audio83621.access$3400(activity, key))) {
                            activity.audioCacheService.setExists(key, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // With auto-download enabled, an entry still QUEUED is submitted again
                        // unless the item is not cacheable or its type is local. This alone never
                        // sets changed.
                        if (queueingEnabled && cacheState == CacheState.QUEUED)
                            if (listItem.isCacheable() && !listItem.getType().isLocal()) {
                                activity.audioCacheService.queueDownload(listItem.getUri(), false, false);
                            }
                        // Only the current item of the current playlist may keep a PLAYING or
                        // STREAMING status; every other such entry becomes STOPPED.
                        if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                            activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item's status follows the player: STREAMING or PLAYING while
                    // playing, depending on isStreaming, and PAUSED when paused. It stays
                    // unchanged when the player is neither.
                    if (isCurrentPlaylist && isCurrentItem)
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(key, CacheState.PAUSED);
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
        // Cancelling after the background work has finished still suppresses the adapter refresh.
        if (!isCancelled() && ((Boolean) obj).booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio83621 activity;
}
