/*
 * Walks the activity's playlist on a background thread and brings each track's cache service entry
 * in line with playback. It clears the exists mark of cached tracks, queues pending downloads, and
 * gives only the service's current track a playback status. doInBackground reports whether
 * anything changed, and onPostExecute then refreshes the list once.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that updates the cache state of all tracks on a background thread with a single adapter notification.
 */
final class CacheStateUpdateTask extends AsyncTask {
    /**
     * Must be set before execute, since doInBackground uses it without a null check.
     */
    Audio83629 activity;
    
    /**
     * There is nothing to undo here: AsyncTask runs onCancelled in place of onPostExecute for a
     * cancelled task.
     */
    @Override
    protected final void onCancelled() {    
    }
    
    @Override
    protected final Object doInBackground(Object[] urls) {
        // Without a playlist or a cache service there is nothing to compare, so the run reports no
        // change.
        if (activity.playlist == null || activity.cacheService == null) {
            return new Boolean(false);
        }
     
        // Both flags are read once per run, so a change during the walk takes effect only on the
        // next run.
        boolean shuffle = PlaybackFlags.isEnabled();
        boolean repeat = PlaybackFlags.isAutoDownloadEnabled();
        boolean changed = false;
        
        if (activity.audioService != null) {
            // The service's current item counts only when the activity's playlist is the one the
            // service plays.
            boolean inPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem current = null;
            
            if (inPlaylist) {
                current = activity.audioService.getCurrentItem();
            }
            else {
                // For any other playlist, items are compared against an empty item instead of the
                // service's current item.
                current = AudioItem.empty();
            }
            
            int count = activity.playlist.size();
            
            // isCancelled is checked on every step, so cancel(true) stops the walk early; null
            // items are skipped.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String url = item.getUri();
                    boolean isCurrentItem = AudioItem.isSame(item, current);
                    
                    if (activity.cacheService.contains(url)) {
                        CacheItem cacheItem = activity.cacheService.getCacheItem(url);
                        // With the PlaybackFlags.isEnabled() flag on, a track that isTrackLocked
                        // reports keeps its exists mark; otherwise setExists(url, false) is
                        // applied.
                        if (cacheItem.isCached()) {
                            // Unlock unless shuffle is on and the track is still locked
                            if (!(shuffle && Audio83629.isTrackLocked(activity, url))) {
                                activity.cacheService.setExists(url, false);
                                changed = true;
                            }
                        }
                        
                        CacheState cs = cacheItem.getState();

                        // Start the download of a queued track that is not complete yet
                        if (repeat && cs == CacheState.QUEUED) {
                            // Only cacheable, non-local items are queued, and only when
                            // isAutoDownloadEnabled() is on and the state is QUEUED.
                            if (item.isCacheable() && !item.getType().isLocal()) {
                                activity.cacheService.queueDownload(item.getUri(), false, false);
                            }
                        } 
                        else if (cs == CacheState.PLAYING || cs == CacheState.STREAMING) {
                            // Only the current track of the service's playlist keeps a playback state
                            if (!inPlaylist || !isCurrentItem) {
                                // A PLAYING or STREAMING entry that is no longer the current track
                                // drops to STOPPED. For example, after the service moves from
                                // track 2 to track 3, track 2's entry becomes STOPPED.
                                activity.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    
                    // The current track's status is then taken from the service, even if the cache
                    // holds no entry for its URL. A playing stream becomes STREAMING, other
                    // playback becomes PLAYING and a paused player becomes PAUSED; any other state
                    // leaves the status as the steps above set it.
                    if (inPlaylist && isCurrentItem) {
                        boolean playing = activity.audioService.isPlaying();
                        if (playing) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(url, CacheState.STREAMING);
                                changed = true;
                            }
                            else {
                                activity.cacheService.setStatus(url, CacheState.PLAYING);
                                changed = true;
                            }
                        }
                        else if (activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(url, CacheState.PAUSED);
                            changed = true;
                         }
                    }
                }
            }
        }
        else {
            // No service, just unlock any stray locked tracks
            int count = activity.playlist.size();
            
            // Without a playback service, only exists marks are cleared; no status changes or
            // downloads happen. This branch tests isCached rather than contains.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String url = item.getUri();
                    
                    if (activity.cacheService.isCached(url)) {
                        CacheItem cacheItem = activity.cacheService.getCacheItem(url);
                        if (cacheItem.isCached()) {
                            if (!(shuffle && Audio83629.isTrackLocked(activity, url))) {
                                activity.cacheService.setExists(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        
        return new Boolean(changed);
    }
    
    // Runs on the UI thread after doInBackground completes
    @Override
    protected final void onPostExecute(Object result) {
        // Only a run that changed something and was not cancelled refreshes the list, with one
        // notifyDataSetChanged for the whole walk.
        if (!isCancelled() && ((Boolean)result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
