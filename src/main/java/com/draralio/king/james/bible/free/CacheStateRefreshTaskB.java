/*
 * Does the same per-item cache reconciliation for an Audio83646 screen, using cacheService and
 * playerService. Cached entries not kept offline lose their exists flag, queued ones may be
 * redownloaded, and play states follow the player's current item. The result tells onPostExecute
 * whether to refresh the list adapter. Each loop stops early once the task is cancelled.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTaskB extends AsyncTask
{
  /**
   * Has to be assigned before execute(), since no constructor sets it and doInBackground uses it
   * off the UI thread.
   */
  Audio83646 activity;

  protected final Object doInBackground(Object parameters[])
  {
    boolean changed = false;

    // A missing playlist or cache service yields false, so the list is not redrawn.
    if (activity.playlist == null || activity.cacheService == null)
    {
      return (changed);
    }

    // These settings are captured once per run; the loops use those values throughout.
    boolean keepOfflineEnabled = PlaybackFlags.isEnabled();
    boolean cacheStorageEnabled = PlaybackFlags.isAutoDownloadEnabled();

    // Without a player, only isCached entries are handled; play states are left unchanged.
    if (activity.playerService == null)
    {
      for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++)
      {
        AudioItem item = activity.playlist.getItem(i);
        if (item != null)
        {
          String itemId = item.getUri();
          if (activity.cacheService.contains(itemId))
          {
            CacheItem cacheItem = activity.cacheService.getCacheItem(itemId);
            if (cacheItem.isCached() && !(keepOfflineEnabled && activity.isCached(itemId)))
            {
              changed = true;
              activity.cacheService.setExists(itemId, false);
            }
          }
        }
      }

      return (changed);
    }

    // When another playlist is playing, AudioItem.empty() is used so no item counts as current.
    boolean playlistActive = activity.playlist.isSamePlaylist(activity.playerService.getPlaylist());
    AudioItem currentItem;
    if (playlistActive)
    {
      currentItem = activity.playerService.getCurrentItem();
    }
    else
    {
      currentItem = AudioItem.empty();
    }

    for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++)
    {
      AudioItem item = activity.playlist.getItem(i);
      if (item != null)
      {
        String itemId = item.getUri();
        boolean isCurrentItem = AudioItem.isSame(item, currentItem);

        if (activity.cacheService.contains(itemId))
        {
          CacheItem cacheItem = activity.cacheService.getCacheItem(itemId);
          if (cacheItem.isCached() && !(keepOfflineEnabled && activity.isCached(itemId)))
          {
            changed = true;
            activity.cacheService.setExists(itemId, false);
          }

          CacheState cacheState = cacheItem.getState();
          // Requeueing needs auto-download on, a cacheable item and a non-local type. Otherwise a
          // QUEUED entry is left alone, since the else-if only matches PLAYING or STREAMING.
          if (cacheStorageEnabled && cacheState == CacheState.QUEUED)
          {
            if (item.isCacheable() && !item.getType().isLocal())
            {
              activity.cacheService.queueDownload(item.getUri(), false, false);
            }
          }
          else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
          {
            // For example, with track 5 STREAMING and the player now on track 6, track 5 is set to
            // STOPPED. Track 6 gets its state in the next block.
            if (!playlistActive || !isCurrentItem)
            {
              activity.cacheService.setStatus(itemId, CacheState.STOPPED);
              changed = true;
            }
          }
        }

        // This applies whether or not the item has a cache entry. A player that is neither playing
        // nor paused leaves the status as it is.
        if (playlistActive && isCurrentItem)
        {
          if (activity.playerService.isPlaying())
          {
            if (activity.playerService.isStreaming())
            {
              activity.cacheService.setStatus(itemId, CacheState.STREAMING);
              changed = true;
            }
            else
            {
              activity.cacheService.setStatus(itemId, CacheState.PLAYING);
              changed = true;
            }
          }
          else if (activity.playerService.isPaused())
          {
            activity.cacheService.setStatus(itemId, CacheState.PAUSED);
            changed = true;
          }
        }
      }
    }

    return (changed);
  }

  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object result)
  {
    // doInBackground always yields a Boolean, so the cast is sound. The adapter cast needs a
    // BaseAdapter subclass.
    if (!isCancelled() && ((Boolean) result).booleanValue())
    {
      BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
      if (adapter != null)
      {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
