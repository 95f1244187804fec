/*
 * Walks Audio83650's playlist in the background and corrects each entry of its audio cache index.
 * Entries flagged as cached lose the flag when caching is off or the file check fails. With a
 * bound AudioService, queued entries are queued again while auto download is on, stale PLAYING or
 * STREAMING entries become STOPPED, and the service's current track takes PLAYING, STREAMING or
 * PAUSED. The Boolean result tells onPostExecute whether to redraw the list.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Background task to synchronize cache state with current playlist
final class CacheSyncTask7 extends AsyncTask {
    /**
     * The screen whose playlist, services and adapter the task reads; no constructor sets it, so
     * it must be assigned before the task runs or doInBackground throws.
     */
    Audio83650 audio;

    protected final Object doInBackground(Object... params) {
        // With no playlist or no cache service there is nothing to sync: the result is false and
        // the list is not redrawn.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            return new Boolean(false);
        }
        // Both flags are read once per pass, so a change made during the pass takes effect on the
        // next run.
        boolean cacheEnabled = PlaybackFlags.isEnabled();
        boolean queueModeEnabled = PlaybackFlags.isAutoDownloadEnabled();
        boolean modified = false;
        int count;
        // Without a bound AudioService only the cached flags are checked (the else branch), and
        // playback states are left as they are.
        if (this.audio.audioService != null) {
            boolean playlistMatch = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
            
            AudioItem currentItem;
            if (playlistMatch) {
                currentItem = this.audio.audioService.getCurrentItem();
            } else {
                // With a different playlist, an empty item is used as current so AudioItem.isSame matches
                // nothing.
                AudioItem id = AudioItem.empty();
                currentItem = id;
            }
            
            count = this.audio.playlist.size();
            int i = 0;
            while (true) {
                // A cancel ends the loop early; entries already changed stay changed, but
                // onPostExecute then skips the redraw.
                if (i >= count || isCancelled()) {
                    break;
                }
                
                AudioItem item = this.audio.playlist.getItem(i);
                if (item != null) {
                    String id = item.getUri();
                    boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                    
                    // Entries missing from the index get no flag or queue handling, but the
                    // current one still gets its playback state below.
                    if (this.audio.audioCacheService.contains(id)) {
                        CacheItem cacheitem = this.audio.audioCacheService.getCacheItem(id);
                        boolean isCacheEnabled = cacheitem.isCached();
                        // Cached entries are unmarked when caching is off globally or when the
                        // isCached check fails for this id.
                        if (isCacheEnabled && (!cacheEnabled || !this.audio.isCached(id))) {
                            this.audio.audioCacheService.setExists(id, false);
                            modified = true;
                        }
                        
                        CacheState cacheState = cacheitem.getState();
                        // With auto download on, a QUEUED entry is queued again and skips the
                        // stale-state check. Otherwise a PLAYING or STREAMING entry that is not
                        // the service's current track becomes STOPPED. Example: entry 3 was left
                        // PLAYING after the service moved to entry 4, so entry 3 turns STOPPED
                        // here and entry 4 is set below.
                        if (!queueModeEnabled || cacheState != CacheState.QUEUED) {
                            if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistMatch || !isCurrentItem)) {
                                this.audio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                modified = true;
                            }
                        } else if (item.isCacheable() && !item.getType().isLocal()) {
                            this.audio.audioCacheService.queueDownload(item.getUri(), false, false);
                        }
                    }
                    
                    // The current entry is rewritten from the live player on every pass, so
                    // modified is true whenever the service is playing or paused, even if the
                    // state was already right.
                    if (playlistMatch && isCurrentItem) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                modified = true;
                            } else {
                                this.audio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                modified = true;
                            }
                        } else if (this.audio.audioService.isPaused()) {
                            this.audio.audioCacheService.setStatus(id, CacheState.PAUSED);
                            modified = true;
                        }
                    }
                }
                i++;
            }
        } else {
            // Same cached-flag check as the branch above, with no playback states involved.
            count = this.audio.playlist.size();
            int i = 0;
            while (true) {
                if (i >= count || isCancelled()) {
                    break;
                }
                
                AudioItem item = this.audio.playlist.getItem(i);
                if (item != null) {
                    String id = item.getUri();
                    if (this.audio.audioCacheService.contains(id)) {
                        CacheItem cacheitem = this.audio.audioCacheService.getCacheItem(id);
                        boolean isCacheEnabled = cacheitem.isCached();
                        if (isCacheEnabled && (!cacheEnabled || !this.audio.isCached(id))) {
                            this.audio.audioCacheService.setExists(id, false);
                            modified = true;
                        }
                    }
                }
                i++;
            }
        }
        return new Boolean(modified);
    }

    protected final void onCancelled() {
    }

    /**
     * Redraws only after a pass that finished uncancelled and changed something; the adapter may
     * still be null.
     */
    protected final void onPostExecute(Object obj) {
        if (!isCancelled()) {
            if (((Boolean)obj).booleanValue()) {
                BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
                if (baseadapter != null) {
                    baseadapter.notifyDataSetChanged();
                }
            }
        }
    }
}
