/*
 * Reconciles the cache records of Audio83634's playlist on a background thread, then refreshes the
 * list if any record changed. doInBackground walks the playlist items and stops early once
 * cancelled. It clears stale cached flags, re-queues queued downloads, resets stray playing marks
 * and marks the service's current track. Its Boolean result drives onPostExecute. The owner field
 * has no constructor and must be set before execute, or doInBackground throws
 * NullPointerException.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask22
extends AsyncTask
{
  Audio83634 owner;
  
  protected final void onCancelled() {}
  
  // Syncs the cache entries of the playlist with the current playback state.
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // With no playlist or no cache service there is nothing to reconcile, and the result is false.
    if ((this.owner.playlist != null) && (this.owner.cacheService != null))
    {
      boolean pinningEnabled = PlaybackFlags.isEnabled();
      boolean autoCacheEnabled = PlaybackFlags.isAutoDownloadEnabled();
      if (this.owner.audioService != null)
      {
        // isCurrentItem is only used together with isCurrentPlaylist, so when the playlists differ
        // no entry is treated as current, whatever isSame returns.
        boolean isCurrentPlaylist = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
        AudioItem currentItem = isCurrentPlaylist ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.owner.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.owner.playlist.getItem(i);
          if (item != null)
          {
            String id = item.getUri();
            boolean isCurrentItem = AudioItem.isSame(item, currentItem);
            if (this.owner.cacheService.contains(id))
            {
              CacheItem cacheItem = this.owner.cacheService.getCacheItem(id);
              // A cached flag survives only when pinning is enabled and the owner still finds the
              // file locally. For example, with pinning off every cached flag is cleared.
              if ((cacheItem.isCached()) && ((!pinningEnabled) || (!this.owner.isCachedLocally(id))))
              {
                this.owner.cacheService.setExists(id, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // Auto-download re-queues QUEUED entries, but only remote ones with a public URI.
              // Because of the else, a QUEUED entry never reaches the stop check.
              if ((autoCacheEnabled) && (state == CacheState.QUEUED))
              {
                if ((item.hasPublicUri()) && (!item.getType().isLocal())) {
                  this.owner.cacheService.queueDownload(item.getUri(), false, false);
                }
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!isCurrentPlaylist) || (!isCurrentItem)))
              {
                // A PLAYING or STREAMING mark on any entry other than the service's current track
                // of this playlist is reset to STOPPED.
                this.owner.cacheService.setStatus(id, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current entry follows the service: streaming playback gives STREAMING, other
            // playback gives PLAYING and a pause gives PAUSED. In any other player state its
            // status is left unchanged.
            if ((isCurrentPlaylist) && (isCurrentItem))
            {
              if (this.owner.audioService.isPlaying())
              {
                if (this.owner.audioService.isStreaming())
                {
                  this.owner.cacheService.setStatus(id, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.owner.cacheService.setStatus(id, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.owner.audioService.isPaused())
              {
                this.owner.cacheService.setStatus(id, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without an audio service no playback state is known, so only cached flags are checked,
        // by the same pinning rule.
        int count = this.owner.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.owner.playlist.getItem(i);
          if (item != null)
          {
            String id = item.getUri();
            if ((this.owner.cacheService.contains(id)) && (this.owner.cacheService.getCacheItem(id).isCached()) && ((!pinningEnabled) || (!this.owner.isCachedLocally(id))))
            {
              this.owner.cacheService.setExists(id, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    // The raw AsyncTask hands results to onPostExecute as Object, so the flag is boxed.
    return new Boolean(changed);
  }
  
  protected final void onPostExecute(Object result)
  {
    // A cancelled task leaves the list untouched even if records changed. getListAdapter may
    // return null, hence the check.
    if (!isCancelled())
    {
      if (((Boolean)result).booleanValue())
      {
        BaseAdapter adapter = (BaseAdapter)this.owner.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
