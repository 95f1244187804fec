/*
 * Background pass over the activity's playlist that brings AudioCacheService entries in line with
 * the player. It returns whether any entry changed, so onPostExecute can refresh the list adapter
 * on the UI thread. With no bound AudioService it only clears the exists flag on cached files.
 * With a bound service it also re-queues QUEUED downloads in offline mode, stops stale PLAYING or
 * STREAMING entries, and writes the live state of the current track. Each item checks isCancelled,
 * so a cancelled run stops early and its result is discarded.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask9 extends AsyncTask<Object, Void, Boolean> {

    Audio83641 audio;

    @Override
    protected Boolean doInBackground(Object... args) {
        boolean updated = false;
        // Returns false without any work when either the playlist or the cache service is missing.
        if (audio.playlist != null && audio.audioCacheService != null) {
            boolean autoCleanup = PlaybackFlags.isEnabled();
            boolean offline = PlaybackFlags.isAutoDownloadEnabled();
            if (audio.audioService == null) {
                // no audio service bound
                int itemCount = audio.playlist.size();
                for (int i = 0; i < itemCount; ++i) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = audio.playlist.getItem(i);
                    // Null items are skipped and do not count as a change.
                    if (item == null) {
                        continue;
                    }
                    String file = item.getUri();
                    if (audio.audioCacheService.contains(file)) {
                        CacheItem cInfo = audio.audioCacheService.getCacheItem(file);
                        if (cInfo.isCached()) {
                            boolean remove = false;
                            // remove is true unless autoCleanup is on and access$3400 returns true
                            // for the file. For example, with autoCleanup false, every cached file
                            // gets setExists(false) and updated becomes true.
                            remove |= !(autoCleanup && Audio83641.access$3400(audio, file));
                            if (remove) {
                                audio.audioCacheService.setExists(file, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
            else {
                // The current item is matched only when the service is playing this same playlist;
                // otherwise AudioItem.empty() is used for the comparison.
                boolean isCurrentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentItem = (isCurrentPlaylist ?
                        audio.audioService.getCurrentItem() : AudioItem.empty());
                int itemCount = audio.playlist.size();
                for (int i = 0; i < itemCount; ++i) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = audio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String file = item.getUri();
                    boolean currentItemMatch = AudioItem.isSame(item, currentItem);
                    if (audio.audioCacheService.contains(file)) {
                        CacheItem cInfo = audio.audioCacheService.getCacheItem(file);
                        if (cInfo.isCached()) {
                            boolean remove = false;
                            remove |= !(autoCleanup && Audio83641.access$3400(audio, file));
                            if (remove) {
                                audio.audioCacheService.setExists(file, false);
                                updated = true;
                            }
                        }

                        CacheState cacheState = cInfo.getState();
                        // A QUEUED entry is queued again only in offline mode, and only for a
                        // cacheable item whose type is not local.
                        if (offline && CacheState.QUEUED == cacheState) {
                            if (item.isCacheable()) {
                                if (!item.getType().isLocal()) {
                                    audio.audioCacheService.queueDownload(item.getUri(), false, false);
                                }
                            }
                        }
                        // cleanup the originating item if it's not the current one
                        else if (CacheState.PLAYING == cacheState || CacheState.STREAMING == cacheState) {
                            // A PLAYING or STREAMING entry is reset to STOPPED unless it is the
                            // service's current item in this same playlist.
                            if (!isCurrentPlaylist || !currentItemMatch) {
                                audio.audioCacheService.setStatus(file, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                    }

                    // This runs even for a file with no cache entry. A player that is neither
                    // playing nor paused leaves the status unchanged.
                    if (isCurrentPlaylist && currentItemMatch) {
                        // update the state of the currently playing item
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(file, CacheState.STREAMING);
                                updated = true;
                            }
                            else {
                                audio.audioCacheService.setStatus(file, CacheState.PLAYING);
                                updated = true;
                            }
                        }
                        else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(file, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            }
        }
        return new Boolean(updated);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Cancelled runs and runs that changed nothing skip the redraw.
        if (!isCancelled() && result) {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
}
