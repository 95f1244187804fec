package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs playlist cache states with the player service; it returns a Boolean that says whether the
 * list changed.
 */
final class CacheStateRefreshTaskB extends AsyncTask
{
  Audio83646 activity;

  protected final Object doInBackground(Object parameters[])
  {
    boolean changed = false;

    // Returns false when there is no playlist or no cache service.
    if (activity.playlist == null || activity.cacheService == null)
    {
      return (changed);
    }

    boolean keepOfflineEnabled = PlaybackFlags.a();
    boolean cacheStorageEnabled = PlaybackFlags.b();

    // Without a player, only c()-flagged entries are handled; play states are left unchanged.
    if (activity.playerService == null)
    {
      for (int i = 0, count = activity.playlist.c(); i < count && !isCancelled(); i++)
      {
        AudioItem item = activity.playlist.b(i);
        if (item != null)
        {
          String itemId = item.b();
          if (activity.cacheService.b(itemId))
          {
            CacheItem cacheItem = activity.cacheService.a(itemId);
            if (cacheItem.c() && !(keepOfflineEnabled && Audio83646.isKeptOffline(activity, itemId)))
            {
              changed = true;
              activity.cacheService.a(itemId, false);
            }
          }
        }
      }

      return (changed);
    }

    // When another playlist is playing, AudioItem.a() is used so no item counts as current.
    boolean playlistActive = activity.playlist.b(activity.playerService.t());
    AudioItem currentItem;
    if (playlistActive)
    {
      currentItem = activity.playerService.z();
    }
    else
    {
      currentItem = AudioItem.a();
    }

    for (int i = 0, count = activity.playlist.c(); i < count && !isCancelled(); i++)
    {
      AudioItem item = activity.playlist.b(i);
      if (item != null)
      {
        String itemId = item.b();
        boolean isCurrentItem = item.a(currentItem);

        if (activity.cacheService.b(itemId))
        {
          CacheItem cacheItem = activity.cacheService.a(itemId);
          // Kept-offline items are spared only while keep-offline is enabled.
          if (cacheItem.c() && !(keepOfflineEnabled && Audio83646.isKeptOffline(activity, itemId)))
          {
            changed = true;
            activity.cacheService.a(itemId, false);
          }

          CacheState cacheState = cacheItem.b();
          if (cacheStorageEnabled && cacheState == CacheState.QUEUED)
          {
            if (item.l() && !item.e().b())
            {
              activity.cacheService.a(item.b(), false, false);
            }
          }
          else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
          {
            // A stale PLAYING or STREAMING mark on a non-current item becomes STOPPED.
            if (!playlistActive || !isCurrentItem)
            {
              activity.cacheService.a(itemId, CacheState.STOPPED);
              changed = true;
            }
          }
        }

        // The current item's live state is applied even when it has no cache entry.
        if (playlistActive && isCurrentItem)
        {
          if (activity.playerService.B())
          {
            if (activity.playerService.F())
            {
              activity.cacheService.a(itemId, CacheState.STREAMING);
              changed = true;
            }
            else
            {
              activity.cacheService.a(itemId, CacheState.PLAYING);
              changed = true;
            }
          }
          else if (activity.playerService.C())
          {
            activity.cacheService.a(itemId, CacheState.PAUSED);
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
    Boolean changed = (Boolean) result;
    // A cancelled task never notifies the adapter.
    if (!isCancelled() && changed.booleanValue())
    {
      BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
      if (adapter != null)
      {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
