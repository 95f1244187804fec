/*
 * Reconciles the cache entries of Audio83674's playlist with the caching flags and the playback
 * service, off the UI thread. For each playlist item the cache service knows, it clears the exists
 * mark on cached entries that fail the check, requeues QUEUED downloads and stops stale PLAYING or
 * STREAMING entries. With a bound service it also stamps the current track's live state.
 * onPostExecute refreshes the list adapter only when something changed.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// AsyncTask for synchronizing cache status
final class CacheStatusRefreshTask extends AsyncTask<Void, Void, Boolean> {

    Audio83674 player;

    protected final Boolean doInBackground(Void... params) {
        // With no playlist or cache service there is nothing to reconcile, so the result is false
        // and the adapter is not refreshed.
        if ((player.playlist == null) || (player.audioCacheService == null)) {
            return false;
        }
        
        // Both flags are read once per run, so a change during the loop only takes effect on the
        // next run.
        boolean autoCache = PlaybackFlags.isEnabled();
        boolean autoPrefetch = PlaybackFlags.isAutoDownloadEnabled();
        boolean changed = false;
        
        if (player.audioService != null) {
            // inService is true only when the service holds the same playlist. Otherwise
            // currentItem is AudioItem.empty(), so no item counts as the current track.
            boolean inService = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
            AudioItem currentItem = (inService) ? player.audioService.getCurrentItem() : AudioItem.empty();
            int count = player.playlist.size();
            
            // isCancelled() is checked before each item so a cancelled task stops early. Changes
            // already made to earlier items stay.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = player.playlist.getItem(i);
                if (item == null)
                    continue;
                
                String url = item.getUri();
                boolean isCurrentTrack = AudioItem.isSame(item, currentItem);
                
                if (player.audioCacheService.contains(url)) {
                    CacheItem status = player.audioCacheService.getCacheItem(url);
                    
                    if (status.isCached()) {
                        // A fully cached entry is marked as not existing when caching is off or
                        // its file is not on disk.
                        boolean eligible = (autoCache) && (player.isTrackCached(url));
                        if (!eligible) {
                            player.audioCacheService.setExists(url, false);
                            changed = true;
                        }
                    }
                    
                    CacheState state = status.getState();
                    // With auto-download on, a QUEUED entry goes back to queueDownload only for a
                    // cacheable, non-local item. With it off, QUEUED entries fall through and are
                    // left as they are.
                    if ((autoPrefetch) && (state == CacheState.QUEUED)) {
                        if ((item.isCacheable()) && (!item.getType().isLocal())) {
                            player.audioCacheService.queueDownload(item.getUri(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                        boolean active = (inService) && (isCurrentTrack);
                        if (!active) {
                            player.audioCacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                
                // This runs after the stale-state check, so the current track's status is
                // overwritten with its live state. If it is neither playing nor paused, nothing is
                // set.
                if ((inService) && (isCurrentTrack)) {
                    if (player.audioService.isPlaying()) {
                        if (player.audioService.isStreaming()) {
                            player.audioCacheService.setStatus(url, CacheState.STREAMING);
                        } else {
                            player.audioCacheService.setStatus(url, CacheState.PLAYING);
                        }
                        changed = true;
                    } else if (player.audioService.isPaused()) {
                        player.audioCacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // With no bound service only the exists check runs. Play states stay untouched.
            int count = player.playlist.size();
            
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = player.playlist.getItem(i);
                if (item == null)
                    continue;
                
                String url = item.getUri();
                
                if (player.audioCacheService.contains(url)) {
                    CacheItem status = player.audioCacheService.getCacheItem(url);
                    if (status.isCached()) {
                        boolean eligible = (autoCache) && (player.isTrackCached(url));
                        if (!eligible) {
                            player.audioCacheService.setExists(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        
        return changed;
    }
    
    /**
     * onPostExecute runs on the UI thread. A true result is ignored if the task was cancelled
     * meanwhile.
     */
    protected final void onPostExecute(Boolean updated) {
        if (!isCancelled()) {
            if (updated) {
                BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
    
    protected final void onCancelled() {

    }
}
