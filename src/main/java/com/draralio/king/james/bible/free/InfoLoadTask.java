/*
 * Checks each playlist entry against its record in audioCacheService on a background thread. A
 * cached record whose file check fails loses its exists mark. When the audio service is bound, the
 * entry it is playing also gets its status synced. doInBackground returns a Boolean that says
 * whether any record changed. onPostExecute runs on the UI thread and uses that Boolean to decide
 * whether to refresh the list adapter.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class InfoLoadTask extends AsyncTask {

    // Brings the cache state of every playlist entry in line with the player; returns whether anything changed.
    protected final Object doInBackground(Object aobj[])
    {
    	  // Set by every setExists or setStatus call below; it becomes the task's result.
    	  boolean flag = false;
          // With no playlist or no cache service, nothing is checked and the result is false.
          if(audio.playlist != null && audio.audioCacheService != null)
          {
              // When flag1 is false, every cached record is marked as missing, whatever
              // audio.isCached says; flag2 gates the re-queue of QUEUED downloads.
              boolean flag1 = PlaybackFlags.isEnabled();
              boolean flag2 = PlaybackFlags.isAutoDownloadEnabled();
              // With a bound service, both the file check and the status sync run; without one,
              // only the file check in the else branch runs.
              if(audio.audioService != null)
              {
                  // When the service plays another playlist, an empty item becomes the comparison
                  // target instead of the service's current item.
                  boolean flag3 = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                  AudioItem audioitem = null;
                  if(flag3)
                      audioitem = audio.audioService.getCurrentItem();      
                  else
                      audioitem = AudioItem.empty();
                      
                  int j = audio.playlist.size();
                  // isCancelled is checked before each entry, so a cancel stops the walk between
                  // entries; changes already made stay in place.
                  for(int k = 0; k < j && !isCancelled(); k++)
                  {
                      AudioItem audioitem1 = audio.playlist.getItem(k);
                      if(audioitem1 == null)
                          continue;
                      String s = audioitem1.getUri();
                      // Worked out before the cache lookup because the status sync further down
                      // needs it even for entries with no cache record.
                      boolean flag4 = AudioItem.isSame(audioitem1, audioitem);
                      if(audio.audioCacheService.contains(s))
                      {
                          CacheItem cacheitem = audio.audioCacheService.getCacheItem(s);
                          if(cacheitem.isCached())
                          {
                              // Example: with flag1 off, a record marked cached gets setExists(s,
                              // false) and flag becomes true, without the file being checked.
                              boolean flag5 = flag1 && audio.isCached(s);
                              if(!flag5)
                              {
                                  audio.audioCacheService.setExists(s, false);
                                  flag = true;
                              }
                          }
                          CacheState cachestate = cacheitem.getState();
                          // A QUEUED entry is handed to queueDownload again only if it is
                          // cacheable and not local; this path leaves flag unchanged.
                          if(flag2 && cachestate == CacheState.QUEUED)
                          {
                              if(audioitem1.isCacheable() && !audioitem1.getType().isLocal())
                                  audio.audioCacheService.queueDownload(audioitem1.getUri(), false, false);
                          } else 
                          if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
                          {
                              audio.audioCacheService.setStatus(s, CacheState.STOPPED);
                              flag = true;
                          }
                      }                     
                      // Only the service's current entry in the same playlist gets STREAMING,
                      // PLAYING or PAUSED; if the service is neither playing nor paused, the
                      // status is left alone.
                      if(flag3 && flag4)
                      {
                          if(audio.audioService.isPlaying())
                          {
                              if(audio.audioService.isStreaming())
                              {
                                  audio.audioCacheService.setStatus(s, CacheState.STREAMING);
                                  flag = true;
                              } else
                              {
                                  audio.audioCacheService.setStatus(s, CacheState.PLAYING);
                                  flag = true;
                              } 
                          } else 
                          if(audio.audioService.isPaused())
                          {
                              audio.audioCacheService.setStatus(s, CacheState.PAUSED);
                              flag = true;
                          }
                      }
                  }

              } else
              {
                  // With no audio service there is no current entry, so only the file existence
                  // check runs.
                  int i = audio.playlist.size();
                  for(int l = 0; l < i && !isCancelled(); l++)
                  {
                      AudioItem audioitem2 = audio.playlist.getItem(l);
                      if(audioitem2 != null)
                      {
                          String s1 = audioitem2.getUri();
                          if(audio.audioCacheService.contains(s1))
                          {
                              CacheItem cacheitem1 = audio.audioCacheService.getCacheItem(s1);
                              if(cacheitem1.isCached())
                              {
                                  boolean flag6 = flag1 && audio.isCached(s1);
                                  if(!flag6)
                                  {
                                      audio.audioCacheService.setExists(s1, false);
                                      flag = true;
                                  }
                              }
                          }
                      }
                  }

              }
          }
          // Boxed because the raw AsyncTask passes results as Object.
          return new Boolean(flag);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        // A cancelled task, or a false result, skips notifyDataSetChanged.
        if(!isCancelled() && ((Boolean)obj).booleanValue())
        {
            // The adapter must be a BaseAdapter for this cast; a null adapter is skipped.
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    /**
     * Read throughout doInBackground, so it must be set before the task is executed.
     */
    Audio83654 audio;
}
