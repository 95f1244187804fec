/*
 * Brings the cache service's per-item flags and statuses in line with the playlist of an
 * Audio83622 screen on a background thread, then refreshes the list when anything changed.
 * doInBackground walks every playlist item by index and returns a Boolean that onPostExecute
 * reads. Without an audio service, only stale cached flags are cleared. With one, statuses are
 * also matched to the service's current item and player state.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioCacheRefreshTask extends AsyncTask
{

    /**
     * The constructor leaves activity unset, so it must be assigned before execute because both
     * callbacks dereference it.
     */
    AudioCacheRefreshTask()
    {
    }

    protected final Object doInBackground(Object params[])
    {
        // Nothing can be checked without both a playlist and the cache service, so the task
        // reports no change.
        if(activity.localPlaylist == null || activity.audioCacheService == null)
        {
            boolean changed = false;
            return new Boolean(changed);
        }
        boolean protectionEnabled = PlaybackFlags.isEnabled();
        boolean queueingEnabled = PlaybackFlags.isAutoDownloadEnabled();
        boolean changed = false;
        if(activity.audioService == null)
        {
            int i = activity.localPlaylist.size();
            changed = false;
            // isCancelled is polled for each item, so a cancelled refresh stops early and returns
            // whatever changes it has already made.
            for(int j = 0; j < i && !isCancelled(); j++)
            {
                AudioItem listItem = activity.localPlaylist.getItem(j);
                if(listItem != null)
                {
                    String key = listItem.getUri();
                    if(activity.audioCacheService.contains(key))
                    {
                        CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                        // With protection on, a cached flag survives only when
                        // activity.isCached(key) returns true. With it off, every cached flag in
                        // the playlist is cleared.
                        if(cacheItem.isCached() && (!protectionEnabled || !activity.isCached(key)))
                        {
                            activity.audioCacheService.setExists(key, false);
                            changed = true;
                        }
                    }
                }
            }

        } else
        {
            // Statuses are tied to the service's current item only when the service plays this
            // same playlist. Otherwise an empty item is compared and the final status block is
            // skipped.
            boolean isCurrentPlaylist = activity.localPlaylist.isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem currentItem;
            if(isCurrentPlaylist)
                currentItem = activity.audioService.getCurrentItem();
            else
                currentItem = AudioItem.empty();
            int k = activity.localPlaylist.size();
            for(int l = 0; l < k && !isCancelled(); l++)
            {
                AudioItem listItem = activity.localPlaylist.getItem(l);
                if(listItem != null)
                {
                    String key = listItem.getUri();
                    boolean isCurrentItem = AudioItem.isSame(listItem, currentItem);
                    if(activity.audioCacheService.contains(key))
                    {
                        CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                        if(cacheItem.isCached() && (!protectionEnabled || !activity.isCached(key)))
                        {
                            activity.audioCacheService.setExists(key, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // Downloads queued again here do not set changed, so they alone never
                        // refresh the list.
                        if(queueingEnabled && cacheState == CacheState.QUEUED)
                            if(listItem.isCacheable() && !listItem.getType().isLocal())
                            {
                                activity.audioCacheService.queueDownload(listItem.getUri(), false, false);
                            }
                        // A PLAYING or STREAMING status left on any item other than the service's
                        // current one is reset to STOPPED. For example, after playback moves from
                        // item 2 to item 3, item 2 drops back to STOPPED.
                        if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                        {
                            activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This block runs even when the key has no cache entry. It sets changed
                    // whenever the player is playing or paused, so the list is redrawn on every
                    // run during playback.
                    if(isCurrentPlaylist && isCurrentItem)
                        if(activity.audioService.isPlaying())
                        {
                            if(activity.audioService.isStreaming())
                            {
                                activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if(activity.audioService.isPaused())
                        {
                            activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                }
            }

        }
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        // The adapter is notified only for a finished run that changed something; a cancelled task
        // leaves the list untouched.
        if(!isCancelled() && ((Boolean)obj).booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio83622 activity;
}
