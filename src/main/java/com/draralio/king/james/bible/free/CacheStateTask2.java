/*
 * Reconciles the cache entries of the activity's playlist with the player, off the UI thread.
 * doInBackground walks every playlist item and clears cached marks that fail the check. It also
 * re-queues queued downloads, stops stale PLAYING or STREAMING entries and marks the player's
 * current item, and returns whether any entry changed. onPostExecute refreshes the list adapter
 * only when that result is true. There is no constructor, so audioActivity must be assigned before
 * execute.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask2 extends AsyncTask {
    /**
     * Assigned by the caller before the task runs. It is read on the worker thread in
     * doInBackground and on the UI thread in onPostExecute.
     */
    Audio83617 audioActivity;

    @Override
    protected final Object doInBackground(Object[] params) {
        Playlist playingPlaylist;
        AudioItem currentItem;
        boolean changed = false;
        // With no playlist or no cache service there is nothing to reconcile, so false is returned
        // and no adapter refresh follows.
        if (audioActivity.playlist == null || audioActivity.cacheService == null) {
            return changed;
        } else {
            boolean reset = PlaybackFlags.isEnabled();
            boolean cleanup = PlaybackFlags.isAutoDownloadEnabled();

            // With no bound player, only the cached-mark pass in the else branch runs. With a
            // player, play states are reconciled as well.
            if (this.audioActivity.playerService != null) {
                playingPlaylist = audioActivity.playerService.getPlaylist();
                // The player's current item only counts when the player holds this same playlist.
                // Otherwise AudioItem.empty() is compared, and the isSame checks below still keep
                // entries from being treated as current.
                boolean isSame = audioActivity.playlist.isSamePlaylist(playingPlaylist);
                if (isSame) {
                    currentItem = audioActivity.playerService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                int size = audioActivity.playlist.size();

                for (int i = 0; i < size; i++) {
                    // Cancellation is checked once per item, so a cancelled run stops partway
                    // through the list and returns the changes made so far.
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = audioActivity.playlist.getItem(i);
                    // Null slots are skipped rather than ending the pass.
                    if (item == null) {
                        continue;
                    }

                    String itemId = item.getUri();
                    boolean sameItem = AudioItem.isSame(item, currentItem);
                    if (audioActivity.cacheService.contains(itemId)) {
                        CacheItem cacheItem = audioActivity.cacheService.getCacheItem(itemId);
                        // A cached entry loses its mark when caching is off or its file is gone.
                        if (cacheItem.isCached() && !(reset && audioActivity.isCachedLocally(itemId))) {
                            audioActivity.cacheService.setExists(itemId, false);
                            changed = true;
                        }

                        CacheState state = cacheItem.getState();
                        // Queued entries are sent to queueDownload again only when cleanup is on
                        // and the item is cacheable and not of a local type.
                        if (cleanup && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLocal()) {
                                audioActivity.cacheService.queueDownload(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            if (!isSame || !sameItem) {
                                audioActivity.cacheService.setStatus(itemId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // The current item takes its state from the player: STREAMING or PLAYING while
                    // playing, PAUSED when paused, unchanged otherwise. This step runs whether or
                    // not the cache service holds the item.
                    if (isSame && sameItem) {
                        if (audioActivity.playerService.isPlaying()) {
                            if (audioActivity.playerService.isStreaming()) {
                                audioActivity.cacheService.setStatus(itemId, CacheState.STREAMING);
                                changed = true;
                            } else {
                                audioActivity.cacheService.setStatus(itemId, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (audioActivity.playerService.isPaused()) {
                            audioActivity.cacheService.setStatus(itemId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // This is the same cached-mark pass as above, without any play-state handling.
                int size2 = audioActivity.playlist.size();
                for (int i = 0; i < size2; i++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = audioActivity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String itemId = item.getUri();
                    if (audioActivity.cacheService.contains(itemId)) {
                        CacheItem cacheItem = audioActivity.cacheService.getCacheItem(itemId);
                        if (cacheItem.isCached() && !(reset && audioActivity.isCachedLocally(itemId))) {
                            audioActivity.cacheService.setExists(itemId, false);
                            changed = true;
                        }
                    }
                }
                return changed;
            }
            return changed;
        }
    }

    @Override
    protected final void onCancelled() {
        // Cancelled - do nothing
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is the boxed boolean from doInBackground. Refreshing only on true skips
        // redrawing the list when no entry changed.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            // The list adapter is cast to BaseAdapter, and a null adapter is skipped.
            BaseAdapter adapter = (BaseAdapter) audioActivity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
