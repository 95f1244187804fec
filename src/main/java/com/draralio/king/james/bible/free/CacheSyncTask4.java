/*
 * Matches the cache service's per-track records to the current playlist and player state off the
 * UI thread, then refreshes the list if anything changed. doInBackground walks audio.playlist
 * once. It clears the exists mark on cached tracks that are not kept and, when a player service is
 * bound, sets each track's status. It returns a Boolean that is true only if at least one record
 * was written. onPostExecute reads that Boolean and calls notifyDataSetChanged on the list
 * adapter. The audio field must be assigned before execute, because the constructor leaves it
 * null.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask
{

    CacheSyncTask4()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        // Without both a playlist and a cache service, nothing is touched and false is returned,
        // so the list is not redrawn.
        if(audio.playlist != null && audio.audioCacheService != null)
        {
            // Both flags are read once per run, so a change made mid-run only takes effect in the
            // next task.
            boolean keepEnabled = PlaybackFlags.isEnabled();
            boolean cachingEnabled = PlaybackFlags.isAutoDownloadEnabled();
            if(audio.audioService != null)
            {
                // When the service holds a different playlist, current is an empty item. Because
                // the later checks also require samePlaylist, every PLAYING or STREAMING entry is
                // then set to STOPPED and no status is raised.
                boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem current = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                boolean updated = false;
                // isCancelled is checked before each track, so a cancelled run stops early and
                // reports only the changes already made.
                for(int k = 0; k < count && !isCancelled(); k++)
                {
                    AudioItem track = audio.playlist.getItem(k);
                    if(track != null)
                    {
                        String key = track.getUri();
                        boolean isCurrent = AudioItem.isSame(track, current);
                        if(audio.audioCacheService.contains(key))
                        {
                            CacheItem cacheItem = audio.audioCacheService.getCacheItem(key);
                            // A cached entry loses its exists mark unless keeping is enabled and
                            // the track is a kept one. For example, with keepEnabled false every
                            // cached entry is cleared; with keepEnabled true a kept track is left
                            // alone.
                            if(cacheItem.isCached() && (!keepEnabled || !Audio83668.isKeptTrack(audio, key)))
                            {
                                audio.audioCacheService.setExists(key, false);
                                updated = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With caching on, a QUEUED entry is queued for download again, but
                            // only for cacheable, non-local tracks. Requeueing does not set
                            // updated, and a QUEUED entry skips the STOPPED branch.
                            if(cachingEnabled && state == CacheState.QUEUED)
                            {
                                if(track.isCacheable() && !track.getType().isLocal())
                                    audio.audioCacheService.queueDownload(track.getUri(), false, false);
                            } else
                            if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // track of this playlist is reset to STOPPED, so only the current
                                // track can keep a live status.
                                audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // The current track's status follows the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused, unchanged otherwise. This runs even
                        // when the cache has no entry for key.
                        if(samePlaylist && isCurrent)
                        {
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    updated = true;
                                } else
                                {
                                    audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }

                changed = updated;
            } else
            {
                // With no player service bound, only the exists marks are cleared, using the same
                // kept-track rule; statuses stay as they are.
                int count = audio.playlist.size();
                boolean updated = false;
                for(int k = 0; k < count && !isCancelled(); k++)
                {
                    AudioItem track = audio.playlist.getItem(k);
                    if(track != null)
                    {
                        String key = track.getUri();
                        if(audio.audioCacheService.contains(key) && audio.audioCacheService.getCacheItem(key).isCached() && (!keepEnabled || !Audio83668.isKeptTrack(audio, key)))
                        {
                            audio.audioCacheService.setExists(key, false);
                            updated = true;
                        }
                    }
                }
                changed = updated;
            }
        } else
        {
            if(audio.playlist != null)
            {
                AudioCacheService cacheService = audio.audioCacheService;
            }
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
        // A cancelled task skips the redraw even if records were already changed, and a null
        // adapter is skipped too.
        if(!isCancelled() && ((Boolean)obj).booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    Audio83668 audio;
}
