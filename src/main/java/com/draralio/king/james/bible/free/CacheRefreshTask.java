/*
 * Reconciles each playlist item's cache entry with the caching flags and the audio service's
 * playback state on a background thread, and reports whether any entry changed. It reads the
 * activity's playlist, audioCacheService and audioService and writes only through
 * audioCacheService. When the audio service is bound, it also fixes up download queueing and play
 * statuses; when it is not, only the cached-flag cleanup runs. If the result is true and the task
 * was not cancelled, onPostExecute refreshes the activity's list adapter on the UI thread.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Object, Integer, Boolean> {
  /**
   * Must be set before execute(): doInBackground dereferences it with no null check.
   */
  Audio83659 activity;

  @Override
  protected final Boolean doInBackground(final Object... params) {
    boolean changed = false;

    // If either the playlist or the cache service is missing, the task returns false and the list
    // is never refreshed.
    if (this.activity.playlist != null && this.activity.audioCacheService != null) {
      final boolean cachingEnabled = PlaybackFlags.isEnabled();
      final boolean streamingEnabled = PlaybackFlags.isAutoDownloadEnabled();
      boolean nowPlaying;
      final int size = this.activity.playlist.size();

      if (this.activity.audioService != null) {
        // nowPlaying is true only when the service is playing this same playlist; otherwise
        // AudioItem.empty() serves as the item every entry is compared against.
        nowPlaying = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
        AudioItem nowPlayingItem;

        if (nowPlaying) {
          nowPlayingItem = this.activity.audioService.getCurrentItem();
        } else {
          nowPlayingItem = AudioItem.empty();
        }

        for (int i = 0; i < size; i++) {
          // Cancellation is checked once per item, so a cancelled run stops partway and leaves
          // earlier changes in place.
          if (this.isCancelled()) {
            break;
          }

          final AudioItem item = this.activity.playlist.getItem(i);
          if (item != null) {
            final String path = item.getUri();
            final boolean isNowPlaying = AudioItem.isSame(item, nowPlayingItem);

            if (this.activity.audioCacheService.contains(path)) {
              final CacheItem cItem = this.activity.audioCacheService.getCacheItem(path);

              if (cItem.isCached()) {
                // A cached entry keeps its flag only when caching is enabled and the activity
                // still reports the path cached; with caching disabled, every cached entry is
                // cleared.
                final boolean locked = cachingEnabled && this.activity.isCached(path);
                if (!locked) {
                  this.activity.audioCacheService.setExists(path, false);
                  changed = true;
                }
              }

              final CacheState cacheState = cItem.getState();

              // A QUEUED entry is queued for download again only when auto-download is on, the
              // item is cacheable and its type is not local.
              if (streamingEnabled && cacheState == CacheState.QUEUED) {
                if (item.isCacheable()) {
                  final AudioItemType type = item.getType();

                  if (!type.isLocal()) {
                    this.activity.audioCacheService.queueDownload(item.getUri(), false, false);
                  }
                }
              } else if (cacheState == CacheState.PLAYING ||
                  cacheState == CacheState.STREAMING) {
                // A PLAYING or STREAMING status is reset to STOPPED unless this is the current
                // item of the playlist the service is playing.
                if (!nowPlaying || !isNowPlaying) {
                  this.activity.audioCacheService.setStatus(path, CacheState.STOPPED);
                  changed = true;
                }
              }
            }

            // The current item's status is then taken from the service even when the path has no
            // cache entry; if the service is neither playing nor paused, the status is left as it
            // is.
            if (nowPlaying && isNowPlaying) {
              if (this.activity.audioService.isPlaying()) {
                if (this.activity.audioService.isStreaming()) {
                  this.activity.audioCacheService.setStatus(path, CacheState.STREAMING);
                  changed = true;
                } else {
                  this.activity.audioCacheService.setStatus(path, CacheState.PLAYING);
                  changed = true;
                }
              } else if (this.activity.audioService.isPaused()) {
                this.activity.audioCacheService.setStatus(path, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      } else {
        // Without the audio service, play statuses are left untouched and only stale cached flags
        // are cleared.
        for (int i = 0; i < size; i++) {
          if (this.isCancelled()) {
            break;
          }

          final AudioItem item = this.activity.playlist.getItem(i);
          if (item != null) {
            final String path = item.getUri();

            if (this.activity.audioCacheService.contains(path)) {
              final CacheItem itemFlags = this.activity.audioCacheService.getCacheItem(path);

              if (itemFlags.isCached()) {
                final boolean lockItem = cachingEnabled && this.activity.isCached(path);

                if (!lockItem) {
                  this.activity.audioCacheService.setExists(path, false);
                  changed = true;
                }
              }
            }
          }
        }
      }
    }

    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled() {}

  @Override
  protected final void onPostExecute(final Boolean updated) {
    // The cast assumes the list adapter is a BaseAdapter; a null adapter is skipped.
    if (!this.isCancelled() && updated) {
      final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
