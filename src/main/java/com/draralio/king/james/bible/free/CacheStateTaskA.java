/*
 * Reconciles the cache service's per-track records with Audio83636's playlist on a background
 * thread and refreshes the list only if a record changed. doInBackground walks the playlist once:
 * cached entries lose their exists flag unless protection is on and the activity reports the track
 * as cached, and, when an audio service is bound, stale PLAYING or STREAMING states become STOPPED
 * while the service's current track gets its live state. The Boolean result reaches onPostExecute,
 * which calls notifyDataSetChanged on the list adapter.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTaskA extends AsyncTask {
    /**
     * There is no constructor; the caller must assign this before execute, since doInBackground
     * dereferences it at once.
     */
    Audio83636 activity;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service nothing is checked and false comes back, so the
        // list is not redrawn.
        if(activity.playlist != null && activity.cacheService != null) {
            boolean protectionEnabled = PlaybackFlags.isEnabled();
            boolean playlistQueueEnabled = PlaybackFlags.isAutoDownloadEnabled();
            if(activity.audioService != null) {
                Playlist activePlaylist = activity.audioService.getPlaylist();
                boolean sameAsActivePlaylist = activity.playlist.isSamePlaylist(activePlaylist);
                // When the shown playlist is not the one the service plays, AudioItem.empty() is
                // compared instead, so no row counts as the active track.
                AudioItem activeTrack = sameAsActivePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                int i = 0;
                // isCancelled is tested before each item, so a cancelled task stops partway
                // through the list.
                while(i < count && !this.isCancelled()) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if(audioItem != null) {
                        String trackToken = audioItem.getUri();
                        boolean isActiveTrack = AudioItem.isSame(audioItem, activeTrack);
                        if(activity.cacheService.contains(trackToken)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(trackToken);
                            if(cacheItem.isCached()) {
                                // Example: with PlaybackFlags.isEnabled() false every cached entry
                                // is marked as not existing; with it true only entries for which
                                // activity.isCached returns false are.
                                if(!protectionEnabled || !activity.isCached(trackToken)) {
                                    activity.cacheService.setExists(trackToken, false);
                                    changed = true;
                                }
                            }
                            CacheState cacheTrackState = cacheItem.getState();
                            // A QUEUED entry is queued again only when auto download is on and the
                            // item is cacheable and not of a local type.
                            if(playlistQueueEnabled && cacheTrackState == CacheState.QUEUED) {
                                if(audioItem.isCacheable() && !audioItem.getType().isLocal()) {
                                    activity.cacheService.queueDownload(audioItem.getUri(), false, false);
                                }
                            }
                            else if(cacheTrackState == CacheState.PLAYING || cacheTrackState == CacheState.STREAMING) {
                                // A PLAYING or STREAMING record on any row other than the
                                // service's current track becomes STOPPED; the current track is
                                // skipped here because the block below sets its state.
                                if(!sameAsActivePlaylist || !isActiveTrack) {
                                    activity.cacheService.setStatus(trackToken, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Runs whether or not the cache service already holds the token. Example:
                        // a playing, streaming service gives STREAMING, playing without streaming
                        // gives PLAYING, paused gives PAUSED, and any other player state leaves
                        // the record as it was.
                        if(sameAsActivePlaylist && isActiveTrack) {
                            if(activity.audioService.isPlaying()) {
                                if(activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(trackToken, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    activity.cacheService.setStatus(trackToken, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if(activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(trackToken, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    ++i;
                }
                return new Boolean(changed);
            }
            // Reached only without a bound audio service: only the exists check runs, as there is
            // no current track to compare states against.
            int count = activity.playlist.size();
            int i = 0;
            while(i < count && !this.isCancelled()) {
                AudioItem audioItem = activity.playlist.getItem(i);
                if(audioItem != null) {
                    String trackToken = audioItem.getUri();
                    boolean inCache = activity.cacheService.contains(trackToken);
                    if(inCache) {
                        CacheItem cacheItem = activity.cacheService.getCacheItem(trackToken);
                        if(cacheItem.isCached()) {
                            if(!protectionEnabled || !activity.isCached(trackToken)) {
                                activity.cacheService.setExists(trackToken, false);
                                changed = true;
                            }
                        }
                    }
                }
                ++i;
            }
            return new Boolean(changed);
        }
        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object object) {
        // The adapter is told to redraw only when at least one record was altered and a list
        // adapter is set.
        if(!this.isCancelled() && ((Boolean)object).booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
