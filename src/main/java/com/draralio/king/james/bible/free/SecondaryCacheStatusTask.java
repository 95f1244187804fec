package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Background task for refreshing cache status for all items in the playlist
 */
final class SecondaryCacheStatusTask extends AsyncTask
{
	/**
	 * Runs off the UI thread and returns TRUE only if some cache entry was changed, so the list is
	 * redrawn only when needed.
	 */
	@Override
	protected final Object doInBackground(Object[] arg0)
	{
		boolean result = false;
		// Without a playlist or a bound cache service there is nothing to check, and the result
		// stays false.
		if((audio.playlist != null) && (audio.audioCacheService != null))
		{
			//Fetch caching policy
			boolean deleteBadFiles = PlaybackFlags.isEnabled();
			boolean queueOnMiddleClick = PlaybackFlags.isAutoDownloadEnabled();

			//Is the audio service bound?
			if(audio.audioService != null)
			{
				//Only use the service's current item if the service holds this playlist
				boolean itemPlaying = (audio.playlist.isSamePlaylist(audio.audioService.getPlaylist()));
				// When the service holds another playlist, the empty item is used so no entry here
				// counts as playing.
				AudioItem playingItem = (itemPlaying? audio.audioService.getCurrentItem() : AudioItem.empty());

				//Iterate list of playlist items
				int playlistSize = audio.playlist.size();
				// Cancellation is checked on each item so a long playlist stops early.
				for(int i = 0; (i < playlistSize) && (!isCancelled()); i++)
				{
					AudioItem item = audio.playlist.getItem(i);
					if(item != null)
					{
						String url = item.getUri();
						boolean playingThisItem = AudioItem.isSame(item, playingItem);

						//Is the item known to the cache?
						if(audio.audioCacheService.contains(url))
						{
							//Get state
							CacheItem cacheState = audio.audioCacheService.getCacheItem(url);
							//Clear the cached flag unless the policy and the check both allow keeping it
							if(cacheState.isCached())
							{
								// The cached flag is kept only when deleting bad files is enabled
								// and the check passes for this URL; otherwise it is cleared.
								if(!((deleteBadFiles) && (Audio83643.isCached(audio, url))))
								{
									audio.audioCacheService.setExists(url, false);
									result = true;
								}
							}

							//Fetch state to enforce playback policies
							CacheState state = cacheState.getState();

							// With the middle click policy on, a queued item is dequeued only if
							// its download is not finished.
							if((queueOnMiddleClick) && (state == CacheState.QUEUED))
							{
								if(item.isCacheable() && !item.getType().isLocal())
								{
									audio.audioCacheService.queueDownload(item.getUri(), false, false);
								}
							}
							else if(((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!itemPlaying) || (!playingThisItem)))
							{
								//Stop everything that isn't the item loaded in the player
								audio.audioCacheService.setStatus(url, CacheState.STOPPED);
								result = true;
							}
						}

						// The item that really plays gets its cache state set last, so it
						// overrides the STOPPED set above.
						if((itemPlaying) && (playingThisItem))
						{
							if(audio.audioService.isPlaying())
							{
								if(audio.audioService.isStreaming())
								{
								    audio.audioCacheService.setStatus(url, CacheState.STREAMING);
								    result = true;
								}
								else
								{
								    audio.audioCacheService.setStatus(url, CacheState.PLAYING);
								    result = true;
								}
							}
							else if(audio.audioService.isPaused())
							{
								audio.audioCacheService.setStatus(url, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
			}
			else //Playlist exists but the audio service is not bound
			{
				// Without the service no item can be playing, so only the cached flags are
				// checked.
				int playlistSize = audio.playlist.size();
				for(int i = 0; (i < playlistSize) && (!isCancelled()); i++)
				{
					AudioItem item = audio.playlist.getItem(i);
					if(item != null)
					{
						String url = item.getUri();

						if(audio.audioCacheService.contains(url))
						{
							CacheItem cacheState = audio.audioCacheService.getCacheItem(url);
							if(cacheState.isCached())
							{
								if(!((deleteBadFiles) && (Audio83643.isCached(audio, url))))
								{
									audio.audioCacheService.setExists(url, false);
									result = true;
								}
							}
						}
					}
				}
			}
		}

		return Boolean.valueOf(result);
	}

	@Override
	protected final void onPostExecute(Object ret)
	{
		// Nothing is redrawn after cancellation or when no entry changed.
		if(!isCancelled() && ((Boolean)ret).booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if(adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {}
	
	Audio83643 audio;
}
