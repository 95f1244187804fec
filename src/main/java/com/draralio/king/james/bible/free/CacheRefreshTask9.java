package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs cache entries with the playlist in the background and reports whether anything changed so
 * the list redraws.
 */
final class CacheRefreshTask9 extends AsyncTask<Object, Void, Boolean> {

    Audio83641 audio;

    @Override
    protected Boolean doInBackground(Object... args) {
        boolean updated = false;
        if (audio.playlist != null && audio.audioCacheService != null) {
            boolean autoCleanup = PlaybackFlags.isAutoCleanupEnabled();
            boolean offline = PlaybackFlags.isOfflineEnabled();
            // Without an audio service nothing is playing, so only downloaded entries are pruned.
            if (audio.audioService == null) {
                // no audio service bound
                int itemCount = audio.playlist.size();
                for (int i = 0; i < itemCount; ++i) {
                    // Cancellation is checked for each item, so a cancelled task stops mid list.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = audio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String file = item.getFile();
                    if (audio.audioCacheService.contains(file)) {
                        CacheItem cInfo = audio.audioCacheService.get(file);
                        if (cInfo.isDownloaded()) {
                            boolean remove = false;
                            // A downloaded file is removed unless auto cleanup is on and the check
                            // on the file passes.
                            remove |= !(autoCleanup && Audio83641.access$3400(audio, file));
                            if (remove) {
                                audio.audioCacheService.remove(file, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
            else {
                // Only the service's own playlist has a current item; any other playlist gets an
                // empty item that no row should match.
                boolean isCurrentPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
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
                    String file = item.getFile();
                    boolean currentItemMatch = item.matches(currentItem);
                    if (audio.audioCacheService.contains(file)) {
                        CacheItem cInfo = audio.audioCacheService.get(file);
                        if (cInfo.isDownloaded()) {
                            boolean remove = false;
                            remove |= !(autoCleanup && Audio83641.access$3400(audio, file));
                            if (remove) {
                                audio.audioCacheService.remove(file, false);
                                updated = true;
                            }
                        }

                        CacheState cacheState = cInfo.getState();
                        // When offline, queued items whose details are not loaded yet start
                        // downloading.
                        if (offline && CacheState.QUEUED == cacheState) {
                            if (item.hasTrackDetails()) {
                                if (!item.getTrackDetails().isLoaded()) {
                                    audio.audioCacheService.download(item.getFile(), false, false);
                                }
                            }
                        }
                        // cleanup the originating item if it's not the current one
                        else if (CacheState.PLAYING == cacheState || CacheState.STREAMING == cacheState) {
                            // A playing or streaming mark stays only on the current item of the
                            // current playlist.
                            if (!isCurrentPlaylist || !currentItemMatch) {
                                audio.audioCacheService.setState(file, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                    }

                    // The current item is marked from the live player state; a stopped player
                    // leaves its mark unchanged.
                    if (isCurrentPlaylist && currentItemMatch) {
                        // update the state of the currently playing item
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.audioCacheService.setState(file, CacheState.STREAMING);
                                updated = true;
                            }
                            else {
                                audio.audioCacheService.setState(file, CacheState.PLAYING);
                                updated = true;
                            }
                        }
                        else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setState(file, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            }
        }
        else if (audio.playlist != null) {
            AudioCacheService audioCacheService = audio.audioCacheService;
        }
        // False when there is no playlist or no cache service.
        return new Boolean(updated);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Boolean updated = (Boolean)result;
        // A cancelled task never touches the adapter, even if it found changes.
        if (!isCancelled() && updated) {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
}
