/*
 * Background task that checks the cache service's entries for each playlist item against the files
 * on disk and the audio service's playback state. It returns a Boolean saying whether any entry
 * changed, and onPostExecute refreshes the list adapter when that is true and the task was not
 * cancelled. Without an audio service, only cached-file existence is checked. The activity field
 * must be set before the task is executed.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistActivityCacheTask extends AsyncTask
{
    /**
     * Read without a null check in both doInBackground and onPostExecute.
     */
    Audio83639 activity;

    protected final void onCancelled()
    {

    }

    protected final Object doInBackground(Object... params)
    {
        boolean updateNeeded = false;
        // With no playlist or no cache service there is nothing to reconcile, so false is returned
        // and no refresh follows.
        if (activity.playlist == null || activity.cacheService == null)
        {
            return new Boolean(updateNeeded);
        }
        boolean cacheEnabled = PlaybackFlags.isEnabled();
        boolean queueEnabled = PlaybackFlags.isAutoDownloadEnabled();
        if (activity.audioService != null)
        {
            // Only when the activity shows the service's own playlist is the service's current
            // item used for sameTrack; otherwise AudioItem.empty() is the comparison target.
            boolean currentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem currentItem = currentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            final int size = activity.playlist.size();
            for (int i = 0; i < size; i++)
            {
                // Cancellation is checked before each item, so a cancelled task leaves the
                // remaining items unchanged.
                if (isCancelled())
                {
                    break;
                }
                AudioItem item = activity.playlist.getItem(i);
                if (item != null)
                {
                    String id = item.getUri();
                    boolean sameTrack = AudioItem.isSame(item, currentItem);
                    if (activity.cacheService.contains(id))
                    {
                        CacheItem cacheItem = activity.cacheService.getCacheItem(id);
                        // A fully cached entry is marked as not existing when caching is off or
                        // its file is not on disk.
                        if (cacheItem.isCached())
                        {
                            // Audio83639.isCached is consulted only when caching is enabled, so
                            // with caching off every fully cached entry is marked as not existing.
                            boolean keep = cacheEnabled && Audio83639.isCached(activity, id);
                            if (!keep)
                            {
                                activity.cacheService.setExists(id, false);
                                updateNeeded = true;
                            }
                        }
                        CacheState state = cacheItem.getState();
                        // A QUEUED entry with queueing on is resubmitted if cacheable and not
                        // local, without setting updateNeeded. Any other entry in PLAYING or
                        // STREAMING is reset to STOPPED unless it is the current track of the
                        // service's playlist.
                        if (queueEnabled && (state == CacheState.QUEUED))
                        {
                            if (item.isCacheable() && !item.getType().isLocal())
                            {
                                activity.cacheService.queueDownload(item.getUri(), false, false);
                            }
                        }
                        else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                        {
                            if (!currentPlaylist || !sameTrack)
                            {
                                activity.cacheService.setStatus(id, CacheState.STOPPED);
                                updateNeeded = true;
                            }
                        }
                    }
                    // The current track gets STREAMING or PLAYING while playing and PAUSED when
                    // paused, even if its URI is not in the cache; in any other state its status
                    // is left as it is.
                    if (currentPlaylist && sameTrack)
                    {
                        if (activity.audioService.isPlaying())
                        {
                            if (activity.audioService.isStreaming())
                            {
                                activity.cacheService.setStatus(id, CacheState.STREAMING);
                                updateNeeded = true;
                            }
                            else
                            {
                                activity.cacheService.setStatus(id, CacheState.PLAYING);
                                updateNeeded = true;
                            }
                        }
                        else if (activity.audioService.isPaused())
                        {
                            activity.cacheService.setStatus(id, CacheState.PAUSED);
                            updateNeeded = true;
                        }
                    }
                }
            }
        }
        else
        {
            // With no audio service, only the cached-file check runs; no play states are
            // changed.
            final int size = activity.playlist.size();
            for (int i = 0; i < size; i++)
            {
                if (isCancelled())
                {
                    break;
                }
                AudioItem item = activity.playlist.getItem(i);
                if (item != null)
                {
                    String id = item.getUri();
                    // Entries are filtered with isCached here, not contains as in the branch
                    // above.
                    if (activity.cacheService.isCached(id))
                    {
                        CacheItem cacheItem = activity.cacheService.getCacheItem(id);
                        if (cacheItem.isCached())
                        {
                            boolean keep = cacheEnabled && Audio83639.isCached(activity, id);
                            if (!keep)
                            {
                                activity.cacheService.setExists(id, false);
                                updateNeeded = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(updateNeeded);
    }

    protected final void onPostExecute(Object obj)
    {
        // The unboxing is safe because every return in doInBackground yields a Boolean.
        if (!isCancelled() && (Boolean)obj)
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
