/*
 * Reconciles the cache entries of each item in the activity's playlist against the cache and the
 * playback service, in the background, and refreshes the list if anything changed. doInBackground
 * returns a Boolean change flag, and onPostExecute reads it on the UI thread to call
 * notifyDataSetChanged. The activity field must be set before execute, because the constructor
 * leaves it null.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask
{
    Audio83635 activity;

    CacheStatusTask()
    {
    }

    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        boolean lockingEnabled;
        boolean queueingEnabled
;
        // With no playlist or no cache service there is nothing to check. The result is false, so
        // no refresh follows.
        if(activity.playlist == null || activity.cacheService == null)
        {
            changed = false;
        } else
        {
            // Both flags are read once per run, so a change made during the loop only takes effect
            // on the next run.
            lockingEnabled = PlaybackFlags.isEnabled();
            queueingEnabled
 = PlaybackFlags.isAutoDownloadEnabled();
            if(activity.audioService != null)
            {
                // When the service holds a different playlist, currentItem becomes an empty item,
                // so no entry counts as current.
                boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem;
                int count;
                int j;
                if(samePlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = activity.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel stops the loop part way and
                // keeps whatever changes were already made.
                for(j = 0; j < count && !isCancelled(); j++)
                {
                    AudioItem item = activity.playlist.getItem(j);
                    if(item == null)
                        continue;
                    String url = item.getUri();
                    boolean isCurrent = AudioItem.isSame(item, currentItem);
                    if(activity.cacheService.contains(url))
                    {
                        CacheItem cacheitem = activity.cacheService.getCacheItem(url);
                        // A cached entry is marked missing when locking is off, or when the
                        // activity's own isCached check fails for that URL.
                        if(cacheitem.isCached() && (!lockingEnabled || !activity.isCached(url)))
                        {
                            activity.cacheService.setExists(url, false);
                            changed = true;
                        }
                        CacheState status = cacheitem.getState();
                        // QUEUED entries are queued again only for cacheable, non-local items.
                        // Otherwise, an entry showing PLAYING or STREAMING that is not the current
                        // item of the same playlist is reset to STOPPED.
                        if(queueingEnabled
 && status == CacheState.QUEUED)
                        {
                            if(item.isCacheable() && !item.getType().isLocal())
                                activity.cacheService.queueDownload(item.getUri(), false, false);
                        } else
                        if(status == CacheState.PLAYING || status == CacheState.STREAMING)
                            if(!samePlaylist || !isCurrent)
                            {
                                activity.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                    }
                    // Only the current item of the service's own playlist takes its state from the
                    // service: STREAMING or PLAYING while playing, PAUSED while paused. Any other
                    // player state leaves it unchanged.
                    if(!samePlaylist || !isCurrent)
                        continue;
                    if(activity.audioService.isPlaying())
                    {
                        if(activity.audioService.isStreaming())
                        {
                            activity.cacheService.setStatus(url, CacheState.STREAMING);
                            changed = true;
                        } else
                        {
                            activity.cacheService.setStatus(url, CacheState.PLAYING);
                            changed = true;
                        }
                    } else
                    if(activity.audioService.isPaused())
                    {
                        activity.cacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                    }
                }

            } else
            {
                // With no playback service only the cached-file check runs, with the same locking
                // rule as above.
                int k = activity.playlist.size();
                changed = false;
                for(int l = 0; l < k; l++)
                {
                    if(isCancelled())
                        break;
                    AudioItem audioitem = activity.playlist.getItem(l);
                    if(audioitem == null)
                        continue;
                    String s = audioitem.getUri();
                    if(!activity.cacheService.contains(s))
                        continue;
                    CacheItem cacheitem1 = activity.cacheService.getCacheItem(s);
                    if(!cacheitem1.isCached())
                        continue;
                    if(lockingEnabled && activity.isCached(s))
                        continue;
                    activity.cacheService.setExists(s, false);
                    changed = true;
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
        // A cancelled task never refreshes. The adapter is cast to BaseAdapter and skipped when
        // null.
        if(!isCancelled() && ((Boolean)obj).booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
