package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Audio83614's cache refresh pass: brings the cache flags and states of the playlist's entries in
 * line with the files on storage and with the player, then redraws the list if anything changed.
 * (Does the same as CacheRefreshTask5 for Audio83613.)
 */
final class CacheRefreshTaskCopy extends AsyncTask<Void, Void, Boolean> {
   final Audio83614 audio;

   CacheRefreshTaskCopy(Audio83614 audio) {
      this.audio = audio;
   }

   @Override
   protected Boolean doInBackground(Void... params) {
      boolean changed = false;
      if ((audio.playlist != null) && (audio.audioCacheService != null)) {
         // When caching is off, every cached entry is marked as not cached.
         boolean cacheEnabled = PlaybackFlags.isEnabled();
         boolean autoDownload = PlaybackFlags.isAutoDownloadEnabled();
         // The player's item counts only when the service plays this same playlist.
         boolean samePlaylist = (audio.audioService != null) && audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
         // The empty item matches nothing, so no entry counts as current.
         AudioItem current = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
         int count = audio.playlist.size();
         // A cancelled run stops partway, keeping what it has changed.
         for (int i = 0; (i < count) && !isCancelled(); i++) {
            AudioItem item = audio.playlist.getItem(i);
            if (item == null)
               continue;
            String uri = item.getUri();
            boolean isCurrent = AudioItem.isSame(item, current);
            if (audio.audioCacheService.contains(uri)) {
               CacheItem cacheItem = audio.audioCacheService.getCacheItem(uri);
               // A missing file and disabled caching both clear the cached flag.
               if (cacheItem.isCached() && !(cacheEnabled && audio.isCached(uri))) {
                  audio.audioCacheService.setExists(uri, false);
                  changed = true;
               }
               // Without a player service only the cached flags are brought in line.
               if (audio.audioService != null) {
                  CacheState state = cacheItem.getState();
                  // Queued entries are queued again while auto download is on.
                  if (autoDownload && (state == CacheState.QUEUED)) {
                     // A requeue does not set changed, so it alone does not redraw the list.
                     if (item.isCacheable() && !item.getType().isLocal())
                        audio.audioCacheService.queueDownload(uri, false, false);
                  } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && !(samePlaylist && isCurrent)) {
                     // Only the current entry may stay PLAYING or STREAMING; PAUSED entries are
                     // not reset here.
                     audio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                     changed = true;
                  }
               }
            }
            // The current entry takes its state from the live player.
            if (samePlaylist && isCurrent) {
               // While preparing, the current entry keeps its state.
               if (audio.audioService.isPlaying()) {
                  audio.audioCacheService.setStatus(uri, audio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                  changed = true;
               } else if (audio.audioService.isPaused()) {
                  audio.audioCacheService.setStatus(uri, CacheState.PAUSED);
                  changed = true;
               }
            }
         }
      }
      return Boolean.valueOf(changed);
   }

   @Override
   protected void onPostExecute(Boolean changed) {
      // No redraw after a cancel, or when nothing changed.
      if (!isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
         if (adapter != null)
            adapter.notifyDataSetChanged();
      }
   }
}
