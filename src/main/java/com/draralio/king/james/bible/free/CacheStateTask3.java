package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Asynchronous Task
final class CacheStateTask3 extends AsyncTask<Object, Object, Object> {
	Audio83647 activity;
	
	/**
	 Updates the cache states of the playlist items on a background thread.
	 */
	@Override
	protected final Object doInBackground(Object... params)
	{
		boolean updateCacheEntries = false;

		// Without both a playlist and a cache service, nothing is done and false is returned.
		if (this.activity.playlist != null && this.activity.audioCacheService != null)
		{
			boolean retainStation = PlaybackFlags.isEnabled();
			boolean cacheNext = PlaybackFlags.isAutoDownloadEnabled();

			if (this.activity.audioService != null)
			{
				// See if the service is managing this playlist
				boolean isManaging = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());

				// Get the track that is playing
				AudioItem current = isManaging ? this.activity.audioService.getCurrentItem() : AudioItem.empty();

				int n = this.activity.playlist.size();
				// Checking isCancelled each pass stops the scan early; entries already changed
				// stay changed.
				for (int i = 0; i < n && !this.isCancelled(); i++)
				{
					AudioItem item = this.activity.playlist.getItem(i);
					if (item != null)
					{
						String url = item.getUri();

						// See if this is the item being managed at the moment
						boolean compareStations = AudioItem.isSame(item, current);

						if (this.activity.audioCacheService.contains(url))
						{
							CacheItem info = this.activity.audioCacheService.getCacheItem(url);

							// Drop the persistent flag unless the entry is to be retained
							boolean isCacheSaveTrack = info.isCached();
							// The persistent flag is dropped unless retaining is enabled and
							// isCached approves this url.
							if (isCacheSaveTrack && !(retainStation &&
									Audio83647.isCached(this.activity, url)))
							{
								this.activity.audioCacheService.setExists(url, false);
								updateCacheEntries = true;
							}

							CacheState state = info.getState();

							// Queued entries may be fetched ahead of time
							if (cacheNext && state == CacheState.QUEUED)
							{
								if (item.isCacheable() && !item.getType().isLocal())
								{
									this.activity.audioCacheService.queueDownload(item.getUri(),
											false, false);
								}
							}
							else if (state == CacheState.PLAYING ||
									state == CacheState.STREAMING)
							{
								// If the item is not being managed by the
								// service, then mark the track as stopped
								if (!isManaging || !compareStations)
								{
									this.activity.audioCacheService.setStatus(url, CacheState.STOPPED);
									updateCacheEntries = true;
								}
							}
						}

						// Mark the managed item with what the service is doing right now
						if (isManaging && compareStations)
						{
							if (this.activity.audioService.isPlaying())
							{
								if (this.activity.audioService.isStreaming())
								{
									this.activity.audioCacheService.setStatus(url, CacheState.STREAMING);
									updateCacheEntries = true;
								}
								else
								{
									this.activity.audioCacheService.setStatus(url, CacheState.PLAYING);
									updateCacheEntries = true;
								}
							}
							else if (this.activity.audioService.isPaused())
							{
								// It is paused
								this.activity.audioCacheService.setStatus(url, CacheState.PAUSED);
								updateCacheEntries = true;
							}
						}
					}
				}
			}
			else
			{
				// The service is not bound, so only the persistent flags are updated
				int n = this.activity.playlist.size();
				for (int i = 0; i < n && !this.isCancelled(); i++)
				{
					AudioItem item = this.activity.playlist.getItem(i);
					if (item != null)
					{
						String url = item.getUri();
						if (this.activity.audioCacheService.contains(url) &&
								this.activity.audioCacheService.getCacheItem(url).isCached() &&
								!(retainStation && Audio83647.isCached(this.activity, url)))
						{
							this.activity.audioCacheService.setExists(url, false);
							updateCacheEntries = true;
						}
					}
				}
			}
		}

		return new Boolean(updateCacheEntries);
	}

	@Override
	protected final void onCancelled()
	{
	}

	/**
	 Refreshes the list when any cache entry was changed.
	 */
	@Override
	protected final void onPostExecute(Object result)
	{
		// Make sure the task was not cancelled
		if (!this.isCancelled() && ((Boolean) result).booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();

			// Update the entire screen
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
