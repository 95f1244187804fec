/*
 * Matches each playlist item's cache entry against the playback service off the UI thread, then
 * refreshes the list on the UI thread if anything changed. doInBackground walks the playlist once
 * and returns true when it has called setExists or setStatus, and onPostExecute acts on that flag.
 * The audio field must be assigned before execute, because it is dereferenced with no null check.
 * The loops check isCancelled between items, so a cancelled run stops early and does no refresh.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background refresh of the cache and playback state of the playlist
 * items; updates the list when anything changed.
 */
final class CacheRefreshTask4 extends AsyncTask<Void, Void, Boolean>
{
    /**
     * This is the owning screen. It supplies the playlist, cacheService, audioService and the list
     * adapter, and this class never assigns it.
     */
    Audio83671 audio;

    @Override
    protected Boolean doInBackground(Void... params)
    {
        if (audio.playlist == null || audio.cacheService == null)
        {
            // Returning false here means onPostExecute skips the refresh when the playlist or the
            // cache service is missing.
            return false;
        }

        boolean changed = false;

        // Determine flags
        final boolean keepCache = PlaybackFlags.isEnabled();
        final boolean preload = PlaybackFlags.isAutoDownloadEnabled();

        if (audio.audioService != null)
        {
            // Playback service bound — sync states with the current item
            boolean isPlaylist = audio.playlist.isSamePlaylist(
                    audio.audioService.getPlaylist());
            // If the service holds a different playlist, currentItem becomes AudioItem.empty().
            // Because isPlaylist is then false, no item of this list gets a playing status below.
            AudioItem currentItem = isPlaylist
                    ? audio.audioService.getCurrentItem()
                    : AudioItem.empty();

            final int size = audio.playlist.size();
            for (int i = 0; i < size && !isCancelled(); i++)
            {
                AudioItem item = audio.playlist.getItem(i);
                // A null slot is skipped and does not end the loop.
                if (item == null) continue;
                String url = item.getUri();
                boolean isCurrent = AudioItem.isSame(item, currentItem);

                // Cache enforcement
                if (audio.cacheService.contains(url))
                {
                    CacheItem cacheItem = audio.cacheService.getCacheItem(url);
                    // A cached entry keeps its exists flag only when keepCache is on and
                    // isNewTrackUrl accepts the URL. For example, with keepCache false every
                    // cached entry is marked as not existing and changed becomes true.
                    if (cacheItem.isCached() && !(keepCache && audio.isNewTrackUrl(url)))
                    {
                        audio.cacheService.setExists(url, false);
                        changed = true;
                    }

                    // Preload enforcement — request pending downloads
                    CacheState state = cacheItem.getState();
                    // With preload on, a queued item is requested again only while it is cacheable
                    // and not a local file.
                    if (preload && state == CacheState.QUEUED)
                    {
                        // At most one of the two state branches runs for each item. With preload
                        // off, a QUEUED entry matches neither branch and stays untouched.
                        if (item.isCacheable() && !item.getType().isLocal())
                            audio.cacheService.queueDownload(item.getUri(), false, false);
                    }
                    else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
                    {
                        // An entry left as PLAYING or STREAMING is reset to STOPPED unless it is
                        // the service's current item in this same playlist.
                        if (!isPlaylist || !isCurrent)
                        {
                            audio.cacheService.setStatus(url,
                                    CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // Determine PLAYING/STREAMING state
                if (isPlaylist && isCurrent)
                {
                    if (audio.audioService.isPlaying())
                    {
                        if (audio.audioService.isStreaming())
                        {
                            audio.cacheService.setStatus(url,
                                    CacheState.STREAMING);
                            // changed is set even when the status already matched, so a playing or
                            // paused current item triggers a list refresh on every run.
                            changed = true;
                        }
                        else
                        {
                            audio.cacheService.setStatus(url,
                                    CacheState.PLAYING);
                            changed = true;
                        }
                    }
                    else if (audio.audioService.isPaused())
                    {
                        audio.cacheService.setStatus(url,
                                CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        }
        else
        {
            // No playback service — only update the cached flags
            final int size = audio.playlist.size();
            // With no bound service, only the exists flag is checked, using the same rule as
            // above, and no status is touched.
            for (int i = 0; i < size && !isCancelled(); i++)
            {
                AudioItem item = audio.playlist.getItem(i);
                if (item == null) continue;
                String url = item.getUri();
                if (audio.cacheService.contains(url))
                {
                    CacheItem cacheItem = audio.cacheService.getCacheItem(url);
                    if (cacheItem.isCached() && !(keepCache && audio.isNewTrackUrl(url)))
                    {
                        audio.cacheService.setExists(url, false);
                        changed = true;
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected void onPostExecute(Boolean changed)
    {
        // A cancelled task never refreshes, even if it made changes before cancellation.
        if (!isCancelled() && changed)
        {
            // The cast requires the list adapter to be a BaseAdapter. A null adapter is tolerated.
            BaseAdapter adapter = (BaseAdapter)
                    audio.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCancelled()
    {
    }
}
