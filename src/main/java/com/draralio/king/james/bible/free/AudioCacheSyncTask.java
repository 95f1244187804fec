/*
 * Runs on a worker thread over the playlist of an Audio83648 activity, adjusting each item's entry
 * in its audio cache service: cached flags are cleared, queued items are handed to the downloader,
 * and play status is taken from the audio service. doInBackground returns a Boolean saying whether
 * any entry changed. onPostExecute runs on the main thread and uses that Boolean to refresh the
 * list adapter only when something changed and the task was not cancelled. The task reads and
 * writes the activity's fields directly. A null playlist or cache service makes it a no-op that
 * returns false.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioCacheSyncTask extends AsyncTask {
   /**
    * Owning screen whose fields are read on the worker thread; it must be assigned before execute,
    * or doInBackground fails on the first field access.
    */
   Audio83648 activity;

   @Override
   protected final void onCancelled() {
   }

   // Brings the cache entries of the playlist in line with what the player is doing now.
   @Override
   protected final Object doInBackground(Object[] params) {
      // Accumulates over the whole walk; a single setExists or setStatus call is enough to make
      // the result true.
      boolean changed;
      if(this.activity.playlist != null && this.activity.audioCacheService != null) {
         boolean online = PlaybackFlags.isEnabled();
         boolean canDownload = PlaybackFlags.isAutoDownloadEnabled();
         if(this.activity.audioService != null) {
            // When the activity's playlist is not the one the service holds, an empty item is used
            // as current, and the active-track branch below is skipped because isCurrentPlaylist
            // is false.
            boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem currentItem;
            if(isCurrentPlaylist) {
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.activity.playlist.size();
            changed = false;

            // isCancelled is checked on each pass, so a cancel stops the walk part way and the
            // remaining items are left untouched.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               // Null items are skipped without touching the cache.
               if(item != null) {
                  String key = item.getUri();
                  boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                  if(this.activity.audioCacheService.contains(key)) {
                     CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(key);
                     // A cached entry is marked as not existing unless the app is online and
                     // isNewBadHtml accepts the key; for example, when offline every cached entry
                     // of the playlist gets setExists(key, false).
                     if(cacheItem.isCached()) {
                        boolean keep;
                        if(online && this.activity.isNewBadHtml(key)) {
                           keep = true;
                        } else {
                           keep = false;
                        }

                        if(!keep) {
                           this.activity.audioCacheService.setExists(key, false);
                           changed = true;
                        }
                     }

                     CacheState state = cacheItem.getState();
                     // A QUEUED entry is queued again for download only when auto-download is on
                     // and the item is cacheable and not local. Otherwise, a PLAYING or STREAMING
                     // entry that is not the active track of the active playlist is set to
                     // STOPPED.
                     if(canDownload && state == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.getType().isLocal()) {
                           // Queuing does not set changed, so a pass that only queues downloads
                           // does not refresh the list.
                           this.activity.audioCacheService.queueDownload(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                        this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // This runs whether or not contains(key) was true. While the service is neither
                  // playing nor paused, the active track's status is left as it is.
                  if(isCurrentPlaylist && isCurrentItem) {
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
            // With no bound audio service there is no active track, so only the cached flags are
            // cleared, by the same keep rule as above.
            int count = this.activity.playlist.size();
            changed = false;

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String key = item.getUri();
                  if(this.activity.audioCacheService.contains(key) && this.activity.audioCacheService.getCacheItem(key).isCached() && !(online && this.activity.isNewBadHtml(key))) {
                     this.activity.audioCacheService.setExists(key, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      // Boxed to fit the raw AsyncTask signature; onPostExecute casts it back.
      return new Boolean(changed);
   }

   @Override
   protected final void onPostExecute(Object result) {
      // Redraws rows from the new cache states. This is skipped on a cancelled task, when nothing
      // changed, or when the activity has no adapter.
      if(!this.isCancelled() && ((Boolean)result).booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
