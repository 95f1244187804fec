package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache selection and play status into line with the playlist and the
 * audio service; it returns whether anything changed.
 */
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
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false.
        if(activity.playlist == null || activity.cacheService == null)
        {
            if(activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            changed = false;
        } else
        {
            lockingEnabled = CacheSettings.isLockingEnabled();
            queueingEnabled
 = CacheSettings.isQueueingEnabled();
            if(activity.audioService != null)
            {
                // Only an item in the same playlist the service holds can be current; otherwise an
                // empty item matches none.
                boolean samePlaylist = activity.playlist.isSame(activity.audioService.getPlaylist());
                AudioItem currentItem;
                int count;
                int j;
                if(samePlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = activity.playlist.size();
                changed = false;
                // Checks for cancellation on every item so a cancelled task stops partway through.
                for(j = 0; j < count && !isCancelled(); j++)
                {
                    AudioItem item = activity.playlist.get(j);
                    if(item == null)
                        continue;
                    String url = item.getUrl();
                    boolean isCurrent = item.sameAs(currentItem);
                    if(activity.cacheService.contains(url))
                    {
                        CacheItem cacheitem = activity.cacheService.get(url);
                        // Clears selection unless locking is enabled and the track is locked.
                        if(cacheitem.isSelected() && (!lockingEnabled || !activity.isTrackLocked(url)))
                        {
                            activity.cacheService.setSelected(url, false);
                            changed = true;
                        }
                        TrackStatus status = cacheitem.getStatus();
                        // Queued, downloadable, incomplete items are enqueued again; any other
                        // status is left to the branch below.
                        if(queueingEnabled
 && status == TrackStatus.QUEUED)
                        {
                            if(item.isDownloadable() && !item.getCacheInfo().isComplete())
                                activity.cacheService.enqueue(item.getUrl(), false, false);
                        } else
                        if(status == TrackStatus.PLAYING || status == TrackStatus.STREAMING)
                            if(!samePlaylist || !isCurrent)
                            {
                                activity.cacheService.setStatus(url, TrackStatus.STOPPED);
                                changed = true;
                            }
                    }
                    // Only the current track gets a live status from the service.
                    if(!samePlaylist || !isCurrent)
                        continue;
                    if(activity.audioService.isPlaying())
                    {
                        if(activity.audioService.isStreaming())
                        {
                            activity.cacheService.setStatus(url, TrackStatus.STREAMING);
                            changed = true;
                        } else
                        {
                            activity.cacheService.setStatus(url, TrackStatus.PLAYING);
                            changed = true;
                        }
                    } else
                    if(activity.audioService.isPaused())
                    {
                        activity.cacheService.setStatus(url, TrackStatus.PAUSED);
                        changed = true;
                    }
                }

            } else
            {
                // Without an audio service, only the selection clearing is done.
                int k = activity.playlist.size();
                changed = false;
                for(int l = 0; l < k; l++)
                {
                    if(isCancelled())
                        break;
                    AudioItem audioitem = activity.playlist.get(l);
                    if(audioitem == null)
                        continue;
                    String s = audioitem.getUrl();
                    if(!activity.cacheService.contains(s))
                        continue;
                    CacheItem cacheitem1 = activity.cacheService.get(s);
                    if(!cacheitem1.isSelected())
                        continue;
                    if(lockingEnabled && activity.isTrackLocked(s))
                        continue;
                    activity.cacheService.setSelected(s, false);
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
        Boolean boolean1 = (Boolean)obj;
        // Refreshes the list only if the pass made changes and the task was not cancelled.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
