/*
 * Off the UI thread, reconciles the cache record of each playlist item with the caching settings
 * and the audio service, and returns whether any record changed so onPostExecute can refresh the
 * list. With a service bound it also requeues queued downloads, resets stale playing or streaming
 * marks and writes the current item's live status; without one it only drops cached marks.
 * activity is read in doInBackground, so it must be set before execute.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackCacheRefreshTask extends AsyncTask {
    Audio83619 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean cacheChanged = false;
        // With no playlist or cache service there is nothing to reconcile, so the result is false
        // and the list is left as it is.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            return new Boolean(false);
        }
        boolean receiving = PlaybackFlags.isEnabled();
        boolean queuing = PlaybackFlags.isAutoDownloadEnabled();
        if (this.activity.audioService != null) {
            // When the service plays a different playlist, current is the empty item, so no row of
            // this list counts as current.
            boolean isCurrentList = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem current = isCurrentList ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.activity.playlist.size();
            for (int index = 0; index < count && !isCancelled(); index++) {
                AudioItem item = this.activity.playlist.getItem(index);
                if (item != null) {
                    String token = item.getUri();
                    boolean isCurrent = AudioItem.isSame(item, current);
                    if (this.activity.cacheService.contains(token)) {
                        CacheItem info = this.activity.cacheService.getCacheItem(token);
                        // The cached mark is kept only while caching is on and the file is on disk
                        if (info.isCached()) {
                            boolean keep = receiving && this.activity.isCached(token);
                            if (!keep) {
                                this.activity.cacheService.setExists(token, false);
                                cacheChanged = true;
                            }
                        }
                        CacheState state = info.getState();
                        // Queued records are re-sent to the download queue only for cacheable,
                        // non-local items; any other queued record stays untouched.
                        if (queuing && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLocal()) {
                                this.activity.cacheService.queueDownload(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                && (!isCurrentList || !isCurrent)) {
                            // A PLAYING or STREAMING mark on a row that is not the service's
                            // current item is stale and becomes STOPPED; if the service moves from
                            // row 2 to row 3, row 2 is reset here and row 3 is set below.
                            this.activity.cacheService.setStatus(token, CacheState.STOPPED);
                            cacheChanged = true;
                        }
                    }
                    // The current row's status is written after the reset above, ending as
                    // STREAMING, PLAYING or PAUSED; if the service is neither playing nor paused,
                    // nothing is written.
                    if (isCurrentList && isCurrent) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.cacheService.setStatus(token, CacheState.STREAMING);
                                cacheChanged = true;
                            } else {
                                this.activity.cacheService.setStatus(token, CacheState.PLAYING);
                                cacheChanged = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.cacheService.setStatus(token, CacheState.PAUSED);
                            cacheChanged = true;
                        }
                    }
                }
            }
        } else {
            // Without a bound audio service no playback status is known, so only cached marks are
            // checked.
            int count = this.activity.playlist.size();
            for (int index = 0; index < count && !isCancelled(); index++) {
                AudioItem item = this.activity.playlist.getItem(index);
                if (item == null) {
                    continue;
                }
                String token = item.getUri();
                if (this.activity.cacheService.contains(token)
                        && this.activity.cacheService.getCacheItem(token).isCached()) {
                    boolean keep = receiving && this.activity.isCached(token);
                    if (!keep) {
                        this.activity.cacheService.setExists(token, false);
                        cacheChanged = true;
                    }
                }
            }
        }
        return new Boolean(cacheChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The adapter is notified only when the pass finished uncancelled and changed at least one
        // record.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
