/*
 * Reconciles the cache service's per-track flags with the activity's playlist and the player's
 * state, off the UI thread. doInBackground walks every playlist item and clears cached marks the
 * activity no longer wants. When the audio service is bound it also requeues queued downloads,
 * stops stale play states and records the current track's playing, streaming or paused state. It
 * returns whether anything changed, and onPostExecute refreshes the list adapter only in that
 * case.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask extends AsyncTask {
   Audio83675 activity;

   CacheStateTask(Audio83675 activity) {
      this.activity = activity;
   }

   @Override
   protected final Object doInBackground(Object... params) {
      boolean changed = false;
      // With no playlist or no cache service the task does nothing and reports false.
      if(this.activity.playlist != null && this.activity.audioCacheService != null) {
         boolean cachingEnabled = PlaybackFlags.isEnabled();
         boolean autoDownload = PlaybackFlags.isAutoDownloadEnabled();
         if(this.activity.audioService != null) {
            // Player state only counts when the service's playlist is the same as the one shown;
            // otherwise current is an empty item, so no track is treated as current.
            boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem current;
            if(samePlaylist) {
               current = this.activity.audioService.getCurrentItem();
            } else {
               current = AudioItem.empty();
            }

            int count = this.activity.playlist.size();

            // Cancellation is checked before each item, so a cancelled task stops early and keeps
            // the changes made so far.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem track = this.activity.playlist.getItem(i);
               if(track != null) {
                  String key = track.getUri();
                  boolean isCurrent = AudioItem.isSame(track, current);
                  // Tracks the cache service doesn't hold skip these flag and state checks, but
                  // the current one can still get a status set further down.
                  if(this.activity.audioCacheService.contains(key)) {
                     CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(key);
                     // Drop the cached copy unless caching is on and the track should stay cached.
                     if(cacheItem.isCached() && !(cachingEnabled && this.activity.isCached(key))) {
                        this.activity.audioCacheService.setExists(key, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // While auto download is on, a queued cacheable track that is not a local file
                     // is enqueued again.
                     if(autoDownload && state == CacheState.QUEUED) {
                        if(track.isCacheable()) {
                           if(!track.getType().isLocal()) {
                              AudioCacheService cacheService = this.activity.audioCacheService;
                              String trackId = track.getUri();
                              cacheService.queueDownload(trackId, false, false);
                           }
                        }
                     } else if(state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // Example: with the same playlist and track 2 current, a track 0 left as
                        // PLAYING is set to STOPPED while track 2 keeps its state; with a
                        // different playlist every PLAYING or STREAMING track is stopped.
                        boolean playingHere;
                        if(samePlaylist) {
                           if(isCurrent) {
                              playingHere = true;
                           } else {
                              playingHere = false;
                           }
                        } else {
                           playingHere = false;
                        }

                        if(!playingHere) {
                           this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                           changed = true;
                        }
                     }
                  }

                  // isActive is true only when the playlists match and this track equals the
                  // current item.
                  boolean isActive;
                  if(samePlaylist) {
                     matchCheck: {
                        if(isCurrent) {
                           isActive = true;
                           break matchCheck;
                        }

                        isActive = false;
                     }
                  } else {
                     isActive = false;
                  }

                  // A playing current track is marked STREAMING or PLAYING according to the
                  // service's streaming flag, and a paused one is marked PAUSED; any other player
                  // state leaves its status alone.
                  if(isActive) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without a bound audio service only the cached marks are reconciled; no status is
            // touched.
            int count = this.activity.playlist.size();

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem track = this.activity.playlist.getItem(i);
               if(track != null) {
                  String key = track.getUri();
                  if(this.activity.audioCacheService.contains(key)) {
                     CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(key);
                     if(cacheItem.isCached() && !(cachingEnabled && this.activity.isCached(key))) {
                        this.activity.audioCacheService.setExists(key, false);
                        changed = true;
                     }
                  }
               }
            }
         }
      }

      // The boxed flag is what onPostExecute unboxes to decide whether to refresh.
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      // onPostExecute runs on the UI thread, where notifyDataSetChanged belongs; a cancelled task
      // skips the refresh even if it changed flags.
      if(!this.isCancelled()) {
         if((Boolean)result) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }

      }
   }
}
