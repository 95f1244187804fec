/*
 * Background pass that reconciles each playlist entry's cache record with storage and with the
 * player service, and reports whether any record changed. doInBackground walks the activity's
 * playlist: it marks cached entries whose file check fails as missing, queues auto-cache entries
 * again, stops stale playing or streaming entries, and copies the service's state onto the current
 * item. onPostExecute refreshes the list adapter only when something changed and the task was not
 * cancelled. The audio field must be set before execute, because the constructor leaves it null
 * and doInBackground reads it at once.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusUpdateTask extends AsyncTask
{
    Audio83672 audio;
    CacheStatusUpdateTask(){}

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed;
        // Without a playlist or a cache service the task reports no change, so the adapter is
        // never refreshed.
        if (audio.playlist != null && audio.cacheService != null)
        {
            boolean storageAvailable = PlaybackFlags.isEnabled();
            boolean autoCache = PlaybackFlags.isAutoDownloadEnabled();
            if (audio.service != null)
            {
                // When the service holds a different playlist, the current item is replaced by
                // AudioItem.empty(), and the later same-playlist checks keep every entry in this
                // list from being treated as current.
                boolean samePlaylist = audio.playlist.isSamePlaylist(audio.service.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist)
                {
                    currentItem = audio.service.getCurrentItem();
                } else
                {
                    currentItem = AudioItem.empty();
                }
                int count = audio.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel ends the walk early and
                // onPostExecute then does nothing.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = audio.playlist.getItem(i);
                    if (audioitem != null)
                    {
                        String s = audioitem.getUri();
                        boolean isCurrent = AudioItem.isSame(audioitem, currentItem);
                        if (audio.cacheService.contains(s))
                        {
                            CacheItem cacheitem = audio.cacheService.getCacheItem(s);
                            // An entry recorded as cached is marked missing unless both
                            // PlaybackFlags.isEnabled() and Audio83672.isCached hold; for example,
                            // with isEnabled false every cached entry in the list is marked
                            // missing.
                            if (cacheitem.isCached() && !(storageAvailable && Audio83672.isCached(audio, s)))
                            {
                                audio.cacheService.setExists(s, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // With auto-download on, a QUEUED entry is queued again only if it is
                            // cacheable and not of a local type, and the STOPPED branch below is
                            // skipped for it.
                            if (autoCache && cachestate == CacheState.QUEUED)
                            {
                                if (audioitem.isCacheable() && !audioitem.getType().isLocal())
                                {
                                    audio.cacheService.queueDownload(audioitem.getUri(), false, false);
                                }
                            } else
                            if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                audio.cacheService.setStatus(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Only the current item of the same playlist gets a live status:
                        // STREAMING, PLAYING or PAUSED from the service; if the service is neither
                        // playing nor paused, the item keeps its existing status.
                        if (samePlaylist && isCurrent)
                        {
                            if (audio.service.isPlaying())
                            {
                                if (audio.service.isStreaming())
                                {
                                    audio.cacheService.setStatus(s, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.cacheService.setStatus(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (audio.service.isPaused())
                            {
                                audio.cacheService.setStatus(s, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // Without a player service only the missing-file check runs, and no status is
                // changed.
                int count = audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = audio.playlist.getItem(i);
                    if (audioitem != null)
                    {
                        String s = audioitem.getUri();
                        if (audio.cacheService.contains(s) && audio.cacheService.getCacheItem(s).isCached() && !(storageAvailable && Audio83672.isCached(audio, s)))
                        {
                            audio.cacheService.setExists(s, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        if (!isCancelled())
        {
            if (((Boolean)obj).booleanValue())
            {
                // A null adapter is tolerated; nothing is refreshed in that case.
                BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
                if (baseadapter != null)
                {
                    baseadapter.notifyDataSetChanged();
                }
            }
        }
    }
}
