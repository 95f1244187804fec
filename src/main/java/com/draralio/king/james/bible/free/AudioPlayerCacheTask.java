/*
 * Background task that reconciles the cache service's entries for every playlist item with the
 * files on disk and with the audio service's playback state, returning a Boolean that says whether
 * any entry changed. onPostExecute then refreshes the list adapter, but only when something
 * changed and the task was not cancelled. With an audio service bound, stale PLAYING or STREAMING
 * entries are reset and the current track gets its live state; without one, only the cached-file
 * check runs. The loops check isCancelled before each item, so a cancelled task stops partway
 * through the playlist.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioPlayerCacheTask extends AsyncTask
{
    /**
     * Must be assigned before the task runs, since doInBackground and onPostExecute dereference it
     * without a null check.
     */
    Audio83640 activity;

    protected final void onCancelled()
    {
    }

    /**
     * Returns new Boolean(false) when the playlist or cache service is missing; otherwise returns
     * whether any setExists or setStatus call was made.
     */
    protected final Object doInBackground(Object params[])
    {
        if(this.activity.playlist != null && this.activity.cacheService != null)
        {
            // cacheEnabled decides whether fully cached files may be kept; queueEnabled decides
            // whether QUEUED entries are resubmitted for download.
            boolean cacheEnabled = PlaybackFlags.isEnabled();
            boolean queueEnabled = PlaybackFlags.isAutoDownloadEnabled();

            if(this.activity.audioService != null)
            {
                // Play states are tied to the service's current item only when the activity shows
                // the playlist the service holds; otherwise AudioItem.empty() is the comparison
                // target.
                boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());

                AudioItem currentItem;
                if(isCurrentPlaylist)
                    currentItem = this.activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();

                int i = 0;
                boolean updateNeeded = false;
                // Null items are skipped, and the size is read once before the loop starts.
                for(int size = activity.playlist.size(); !isCancelled() && i < size; i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if(item != null)
                    {
                        String audioId = item.getUri();
                        boolean sameTrack = AudioItem.isSame(item, currentItem);

                        if(this.activity.cacheService.contains(audioId))
                        {
                            CacheItem cacheItem = this.activity.cacheService.getCacheItem(audioId);

                            // A fully cached entry is marked as not existing when caching is off
                            // or its file is not on disk.
                            if(cacheItem.isCached())
                            {
                                boolean keep = false;
                                if(cacheEnabled)
                                {
                                    keep = this.activity.isCachedFile(audioId);
                                }
                                if(!keep)
                                {
                                    this.activity.cacheService.setExists(audioId, false);
                                    updateNeeded = true;
                                }
                            }

                            CacheState cacheState = cacheItem.getState();
                            // With queueing on, a QUEUED entry is resubmitted if it is cacheable
                            // and not local; this does not set updateNeeded. Every other entry in
                            // PLAYING or STREAMING is reset to STOPPED unless it is the service's
                            // current track in this playlist. Example: with queueEnabled false, a
                            // QUEUED entry takes the first branch and stays unchanged, because it
                            // is neither PLAYING nor STREAMING.
                            if(!queueEnabled || (cacheState != CacheState.QUEUED))
                            {
                                if((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                                {
                                    if(!isCurrentPlaylist || !sameTrack)
                                    {
                                        this.activity.cacheService.setStatus(audioId, CacheState.STOPPED);
                                        updateNeeded = true;
                                    }
                                }
                            }
                            else
                            if(item.isCacheable() && !item.getType().isLocal())
                                this.activity.cacheService.queueDownload(item.getUri(), false, false);
                        }

                        // The current track gets STREAMING or PLAYING while playing and PAUSED
                        // when paused. This runs even for URIs the cache service does not contain,
                        // and a track that is neither playing nor paused keeps its status.
                        if(isCurrentPlaylist && sameTrack)
                            if(this.activity.audioService.isPlaying())
                            {
                                if(this.activity.audioService.isStreaming())
                                {
                                    this.activity.cacheService.setStatus(audioId, CacheState.STREAMING);
                                    updateNeeded = true;
                                }
                                else
                                {
                                    this.activity.cacheService.setStatus(audioId, CacheState.PLAYING);
                                    updateNeeded = true;
                                }
                            }
                            else
                            if(this.activity.audioService.isPaused())
                            {
                                this.activity.cacheService.setStatus(audioId, CacheState.PAUSED);
                                updateNeeded = true;
                            }
                    }
                }

                // The boxed flag is what onPostExecute unboxes to decide on a refresh.
                return new Boolean(updateNeeded);
            }

            // Without an audio service only the cached-file check runs; no play states are set.
            boolean updateNeeded = false;
            int i = 0;
            // Here entries are filtered with isCached(audioId) rather than contains, and play
            // states are never touched.
            for(int size = activity.playlist.size(); !isCancelled() && i < size; i++)
            {
                AudioItem item = activity.playlist.getItem(i);
                if(item != null)
                {
                    String audioId = item.getUri();
                    if(this.activity.cacheService.isCached(audioId))
                    {
                        CacheItem cacheItem = this.activity.cacheService.getCacheItem(audioId);

                        if(cacheItem.isCached())
                        {
                            boolean keep = false;
                            if(cacheEnabled)
                            {
                                keep = this.activity.isCachedFile(audioId);
                            }
                            if(!keep)
                            {
                                this.activity.cacheService.setExists(audioId, false);
                                updateNeeded = true;
                            }
                        }
                    }
                }
            }

            return new Boolean(updateNeeded);
        }

        // Both branches yield false, so a missing cache service never triggers an adapter refresh.
        if(this.activity.playlist != null)
        {
            return new Boolean(false);
        }
        else
        {
            return new Boolean(false);
        }
    }

    /**
     * Runs on the UI thread after doInBackground, so the list adapter can be refreshed here and
     * not from the background loop.
     */
    protected final void onPostExecute(Object obj)
    {
        if(!isCancelled() && ((Boolean)obj).booleanValue())
        {
            // notifyDataSetChanged makes the list rebind its rows so they show the updated cache
            // states.
            BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if(baseAdapter != null)
                baseAdapter.notifyDataSetChanged();
        }
    }
}
