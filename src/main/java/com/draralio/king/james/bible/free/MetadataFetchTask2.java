package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Audio83612's cache refresh pass: brings the cache flags and states of the playlist's entries in
 * line with the files on storage and with the player, then redraws the list if anything changed.
 * (Does the same as InfoLoadTask for Audio83654.)
 */
final class MetadataFetchTask2 extends AsyncTask<Void, Void, Boolean> {
   final Audio83612 audio;

   MetadataFetchTask2(Audio83612 audio) {
      this.audio = audio;
   }

   /**
    * Runs off the main thread; changes made before a cancel stay in the cache service.
    */
   @Override
   protected Boolean doInBackground(Void... params) {
      boolean changed = false;
      if ((audio.playlist != null) && (audio.cacheService != null)) {
         // When caching is off, every cached entry is marked as not cached.
         boolean cacheEnabled = PlaybackFlags.isEnabled();
         boolean autoDownload = PlaybackFlags.isAutoDownloadEnabled();
         // The player's item counts only when the service plays this same playlist.
         boolean samePlaylist = (audio.audioService != null) && audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
         AudioItem current = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
         int count = audio.playlist.size();
         for (int i = 0; (i < count) && !isCancelled(); i++) {
            AudioItem item = audio.playlist.getItem(i);
            // Null entries are skipped and never count as a change.
            if (item == null)
               continue;
            String uri = item.getUri();
            boolean isCurrent = AudioItem.isSame(item, current);
            if (audio.cacheService.contains(uri)) {
               CacheItem cacheItem = audio.cacheService.getCacheItem(uri);
               // An entry keeps its cached mark only when caching is on and the check for its uri
               // passes.
               if (cacheItem.isCached() && !(cacheEnabled && Audio83612.access$3400(audio, uri))) {
                  audio.cacheService.setExists(uri, false);
                  changed = true;
               }
               // Without a player service, QUEUED and playing states are left untouched.
               if (audio.audioService != null) {
                  CacheState state = cacheItem.getState();
                  // Queued entries are queued again while auto download is on.
                  if (autoDownload && (state == CacheState.QUEUED)) {
                     // Only cacheable, non-local items are queued again; others stay QUEUED, and
                     // no change is reported either way.
                     if (item.isCacheable() && !item.getType().isLocal())
                        audio.cacheService.queueDownload(uri, false, false);
                  } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && !(samePlaylist && isCurrent)) {
                     audio.cacheService.setStatus(uri, CacheState.STOPPED);
                     changed = true;
                  }
               }
            }
            // The current entry takes its state from the live player.
            if (samePlaylist && isCurrent) {
               // Playing is checked before paused; a current item that is neither keeps its state
               // and reports no change.
               if (audio.audioService.isPlaying()) {
                  audio.cacheService.setStatus(uri, audio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                  changed = true;
               } else if (audio.audioService.isPaused()) {
                  audio.cacheService.setStatus(uri, CacheState.PAUSED);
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
         // The list adapter must be a BaseAdapter or null.
         BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
         if (adapter != null)
            adapter.notifyDataSetChanged();
      }
   }
}
