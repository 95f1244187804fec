/*
 * Reconciles cache entries for Audio83673's playlist in the background and refreshes the list when
 * anything changed. A cached entry keeps its exists mark only when caching is enabled and
 * Audio83673.isCurrentTrack(player, url) is true. QUEUED entries are requeued under auto-download,
 * and PLAYING or STREAMING entries that are not the service's current track become STOPPED. With a
 * bound service the current track's live state is written last.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Synchronization task
final class CacheStatusSyncTask extends AsyncTask<Void, Void, Boolean> {

    Audio83673 player;

    protected final Boolean doInBackground(Void... params) {
        // A missing playlist or cache service ends the task with false, so onPostExecute leaves
        // the adapter alone.
        if ((player.playlist == null) || (player.audioCacheService == null)) {
            return false;
        }
        
        // Both flags are sampled once at the start. Later changes apply only on the next run.
        boolean autoCache = PlaybackFlags.isEnabled();
        boolean autoPrefetch = PlaybackFlags.isAutoDownloadEnabled();
        boolean changed = false;
        
        if (player.audioService != null) {
            // currentItem is the service's item only when both sides hold the same playlist.
            // Otherwise AudioItem.empty() ensures isSame never picks an item as current.
            boolean inService = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
            AudioItem currentItem = (inService) ? player.audioService.getCurrentItem() : AudioItem.empty();
            
            int count = player.playlist.size();
            
            // The loop stops early once the task is cancelled. Updates already applied are not
            // undone.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = player.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                
                String url = item.getUri();
                boolean isCurrentTrack = AudioItem.isSame(item, currentItem);
                
                if (player.audioCacheService.contains(url)) {
                    CacheItem status = player.audioCacheService.getCacheItem(url);
                    if (status.isCached()) {
                        // A fully cached entry is marked as not existing when caching is off or
                        // its file is not on disk.
                        boolean eligible = (autoCache && Audio83673.isCurrentTrack(player, url));
                        if (!eligible) {
                            player.audioCacheService.setExists(url, false);
                            changed = true;
                        }
                    }
                    
                    CacheState state = status.getState();
                    
                    // A QUEUED entry is requeued only when auto-download is on and the item is
                    // cacheable and not local. Under auto-download, QUEUED entries never reach the
                    // stale-state branch below.
                    if ((autoPrefetch) && (state == CacheState.QUEUED)) {
                        if ((item.isCacheable()) && (!item.getType().isLocal())) {
                            player.audioCacheService.queueDownload(item.getUri(), false, false);
                        }
                    } else {
                        // Example: if the service moved from item A to item B, A's leftover
                        // PLAYING entry is set to STOPPED.
                        if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                            boolean active = (inService) && (isCurrentTrack);
                            if (!active) {
                                player.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                }
                
                // This step comes after the stale check, so the current track ends with its live
                // state: STREAMING, PLAYING or PAUSED. Any other player state writes nothing.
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
            // With no playback service only the exists check applies; play states are not touched.
            int count = player.playlist.size();
            
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = player.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                
                String url = item.getUri();
                
                if (player.audioCacheService.contains(url)) {
                    CacheItem status = player.audioCacheService.getCacheItem(url);
                    if (status.isCached()) {
                        boolean eligible = (autoCache && Audio83673.isCurrentTrack(player, url));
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
     * This runs on the UI thread. Cancellation suppresses the refresh even when changes were made.
     */
    protected final void onPostExecute(Boolean updated) {
        if (!isCancelled()) {
            if (updated) {
                BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    protected final void onCancelled() {

    }
}
