/*
 * Reconciles each playlist item's cache entry on an Audio83645 screen with the player, on a
 * background thread. Entries marked cached lose their exists flag unless they are kept offline.
 * Queued entries are resent for download when auto-download is on. Play states are set to STOPPED,
 * PLAYING, STREAMING or PAUSED to match the player's current item. doInBackground returns whether
 * anything changed, and onPostExecute then refreshes the list adapter on the UI thread. Each loop
 * checks isCancelled() per item, so a cancel ends the pass early.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask
{
  /**
   * No constructor sets this, so it must be assigned before execute(). doInBackground then reads
   * it on a worker thread.
   */
  Audio83645 activity;

  protected final Object doInBackground(Object parameters[])
  {
    boolean changed = false;

    // With no playlist or cache service the task returns false at once, so the adapter is not
    // refreshed.
    if (activity.playlist == null || activity.audioCacheService == null)
    {
      return (changed);
    }

    // Both settings are read once per run, so a change made mid-pass takes effect on the next run.
    boolean keepOfflineEnabled = PlaybackFlags.isEnabled();
    boolean cacheStorageEnabled = PlaybackFlags.isAutoDownloadEnabled();

    // Without a player service, only items whose cache entry isCached are processed; play
    // states are left unchanged.
    if (activity.audioService == null)
    {
      for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++)
      {
        AudioItem item = activity.playlist.getItem(i);
        if (item != null)
        {
          String itemId = item.getUri();
          if (activity.audioCacheService.contains(itemId))
          {
            CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemId);
            // An item is kept when keep-offline is enabled and it is marked as kept offline;
            // otherwise setExists(itemId, false) is called.
            if (cacheItem.isCached() && !(keepOfflineEnabled && activity.isCached(itemId)))
            {
              changed = true;
              activity.audioCacheService.setExists(itemId, false);
            }
          }
        }
      }

      return (changed);
    }

    // The current item counts only when the service plays this same playlist; otherwise
    // AudioItem.empty() stands in, so no entry can match.
    boolean playlistActive = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
    AudioItem currentItem;
    if (playlistActive)
    {
      currentItem = activity.audioService.getCurrentItem();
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

        if (activity.audioCacheService.contains(itemId))
        {
          CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemId);
          if (cacheItem.isCached() && !(keepOfflineEnabled && activity.isCached(itemId)))
          {
            changed = true;
            activity.audioCacheService.setExists(itemId, false);
          }

          CacheState cacheState = cacheItem.getState();
          // A QUEUED entry is requeued only when auto-download is on and the item is cacheable and
          // not local. With auto-download off, a QUEUED entry also fails the else-if below, so
          // nothing happens to it.
          if (cacheStorageEnabled && cacheState == CacheState.QUEUED)
          {
            if (item.isCacheable() && !item.getType().isLocal())
            {
              activity.audioCacheService.queueDownload(item.getUri(), false, false);
            }
          }
          else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
          {
            // A stale play state is reset here. For example, if track 2 was PLAYING and the player
            // has moved to track 3, track 2 becomes STOPPED and track 3 gets PLAYING in the block
            // below.
            if (!playlistActive || !isCurrentItem)
            {
              activity.audioCacheService.setStatus(itemId, CacheState.STOPPED);
              changed = true;
            }
          }
        }

        // This runs even when contains() was false for the item. When the player is neither
        // playing nor paused, the current item's status is left unchanged.
        if (playlistActive && isCurrentItem)
        {
          if (activity.audioService.isPlaying())
          {
            // isStreaming() picks STREAMING over PLAYING while isPlaying() is true.
            if (activity.audioService.isStreaming())
            {
              activity.audioCacheService.setStatus(itemId, CacheState.STREAMING);
              changed = true;
            }
            else
            {
              activity.audioCacheService.setStatus(itemId, CacheState.PLAYING);
              changed = true;
            }
          }
          else if (activity.audioService.isPaused())
          {
            activity.audioCacheService.setStatus(itemId, CacheState.PAUSED);
            changed = true;
          }
        }
      }
    }

    return (changed);
  }

  /**
   * Nothing needs undoing on cancel; AsyncTask skips onPostExecute for a cancelled task.
   */
  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object result)
  {
    // Every path in doInBackground returns a boxed boolean, so this cast holds. The screen's
    // adapter must extend BaseAdapter for the next cast.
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
