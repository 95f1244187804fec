package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that brings each playlist item's cache state in line with the player; it returns
 * a Boolean that says whether the list needs redrawing.
 */
final class CacheStateRefreshTask extends AsyncTask
{
  Audio83645 activity;

  protected final Object doInBackground(Object parameters[])
  {
    boolean changed = false;

    // With no playlist or cache service there is nothing to reconcile, so the result is false.
    if (activity.playlist == null || activity.audioCacheService == null)
    {
      return (changed);
    }

    // Both flags are read once, so a single pass sees the same settings throughout.
    boolean keepOfflineEnabled = PlaybackFlags.a();
    boolean cacheStorageEnabled = PlaybackFlags.b();

    // Without a player service, only items with c() set on their cache entry are processed; play
    // states are left unchanged.
    if (activity.audioService == null)
    {
      // The loop stops early when the task is cancelled, and the result covers only the items seen
      // so far.
      for (int i = 0, count = activity.playlist.c(); i < count && !isCancelled(); i++)
      {
        AudioItem item = activity.playlist.b(i);
        if (item != null)
        {
          String itemId = item.b();
          if (activity.audioCacheService.b(itemId))
          {
            CacheItem cacheItem = activity.audioCacheService.a(itemId);
            // An item is kept when keep-offline is enabled and it is marked as kept offline;
            // otherwise a(itemId, false) is called.
            if (cacheItem.c() && !(keepOfflineEnabled && Audio83645.isKeptOffline(activity, itemId)))
            {
              changed = true;
              activity.audioCacheService.a(itemId, false);
            }
          }
        }
      }

      return (changed);
    }

    // The current item counts only when the service plays this same playlist; otherwise
    // AudioItem.a() stands in, so no entry can match.
    boolean playlistActive = activity.playlist.b(activity.audioService.t());
    AudioItem currentItem;
    if (playlistActive)
    {
      currentItem = activity.audioService.z();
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

        if (activity.audioCacheService.b(itemId))
        {
          CacheItem cacheItem = activity.audioCacheService.a(itemId);
          if (cacheItem.c() && !(keepOfflineEnabled && Audio83645.isKeptOffline(activity, itemId)))
          {
            changed = true;
            activity.audioCacheService.a(itemId, false);
          }

          CacheState cacheState = cacheItem.b();
          // Queued entries are handled only when cache storage is enabled; this path does not set
          // changed.
          if (cacheStorageEnabled && cacheState == CacheState.QUEUED)
          {
            if (item.l() && !item.e().b())
            {
              activity.audioCacheService.a(item.b(), false, false);
            }
          }
          else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
          {
            // A PLAYING or STREAMING mark left on any item other than the one now playing is reset
            // to STOPPED.
            if (!playlistActive || !isCurrentItem)
            {
              activity.audioCacheService.a(itemId, CacheState.STOPPED);
              changed = true;
            }
          }
        }

        // Runs even for items without a cache entry, so the current item always receives its live
        // state.
        if (playlistActive && isCurrentItem)
        {
          if (activity.audioService.B())
          {
            // F() picks STREAMING over PLAYING while B() is true.
            if (activity.audioService.F())
            {
              activity.audioCacheService.a(itemId, CacheState.STREAMING);
              changed = true;
            }
            else
            {
              activity.audioCacheService.a(itemId, CacheState.PLAYING);
              changed = true;
            }
          }
          else if (activity.audioService.C())
          {
            activity.audioCacheService.a(itemId, CacheState.PAUSED);
            changed = true;
          }
        }
      }
    }

    return (changed);
  }

  /**
   * Left empty so that cancellation never touches the adapter.
   */
  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean) result;
    // Skipped after cancellation, so a late result cannot refresh a list that is going away.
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
