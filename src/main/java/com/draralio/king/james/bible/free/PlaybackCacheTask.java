/*
 * Brings the cache records of Audio83618's playlist in line with the caching settings and its
 * playerService in the background, returning a Boolean that tells onPostExecute whether to refresh
 * the list. The test for keeping a cached mark goes through Audio83618.isActiveTrack. With
 * playerService bound, the pass also requeues queued downloads, stops stale PLAYING or STREAMING
 * marks and writes the current item's live status; when unbound, it only checks cached marks.
 * activity must be set before execute.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackCacheTask extends AsyncTask {
    Audio83618 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean cacheChanged = false;
        // A missing playlist or cache service ends the pass at once with false, so no refresh
        // follows.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            return new Boolean(false);
        }
        boolean receiving = PlaybackFlags.isEnabled();
        boolean queuing = PlaybackFlags.isAutoDownloadEnabled();
        if (this.activity.playerService != null) {
            // If playerService holds another playlist, current is the empty item and no row here
            // matches it.
            boolean isCurrentList = this.activity.playlist.isSamePlaylist(this.activity.playerService.getPlaylist());
            AudioItem current = isCurrentList ? this.activity.playerService.getCurrentItem() : AudioItem.empty();
            int count = this.activity.playlist.size();
            // isCancelled is checked before each item so a cancelled pass stops early; null
            // entries are skipped.
            for (int index = 0; index < count && !isCancelled(); index++) {
                AudioItem item = this.activity.playlist.getItem(index);
                if (item != null) {
                    String token = item.getUri();
                    boolean isCurrent = AudioItem.isSame(item, current);
                    if (this.activity.cacheService.contains(token)) {
                        CacheItem info = this.activity.cacheService.getCacheItem(token);
                        // The cached mark is kept only while caching is on and the file is on disk
                        if (info.isCached()) {
                            boolean keep = receiving && Audio83618.isActiveTrack(this.activity, token);
                            if (!keep) {
                                this.activity.cacheService.setExists(token, false);
                                cacheChanged = true;
                            }
                        }
                        CacheState state = info.getState();
                        // Only cacheable, non-local items with a QUEUED record are re-sent to the
                        // download queue, and only while auto-download is on.
                        if (queuing && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLocal()) {
                                this.activity.cacheService.queueDownload(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                && (!isCurrentList || !isCurrent)) {
                            // A row marked PLAYING or STREAMING that is not the service's current
                            // item is reset to STOPPED, for example the previous track after the
                            // service advanced.
                            this.activity.cacheService.setStatus(token, CacheState.STOPPED);
                            cacheChanged = true;
                        }
                    }
                    // This runs after the reset above, so the current row ends as STREAMING,
                    // PLAYING or PAUSED, or keeps its mark if the service is neither playing nor
                    // paused.
                    if (isCurrentList && isCurrent) {
                        if (this.activity.playerService.isPlaying()) {
                            if (this.activity.playerService.isStreaming()) {
                                this.activity.cacheService.setStatus(token, CacheState.STREAMING);
                                cacheChanged = true;
                            } else {
                                this.activity.cacheService.setStatus(token, CacheState.PLAYING);
                                cacheChanged = true;
                            }
                        } else if (this.activity.playerService.isPaused()) {
                            this.activity.cacheService.setStatus(token, CacheState.PAUSED);
                            cacheChanged = true;
                        }
                    }
                }
            }
        } else {
            // With no playerService there is no playback status to write, so only cached marks are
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
                    boolean keep = receiving && Audio83618.isActiveTrack(this.activity, token);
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
        // A cancelled or unchanged pass leaves the adapter alone.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
