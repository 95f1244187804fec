/*
 * Background pass over Audio83656's playlist that brings each entry's AudioCacheService record in
 * line with the files on disk and with what the AudioService is playing. doInBackground walks the
 * items until it finishes or is cancelled, and returns whether any record changed. onPostExecute
 * then refreshes the list adapter, but only if something changed and the task was not cancelled.
 * The audio field must be assigned before execute, since nothing here sets it. Without an
 * AudioService, only the disk check runs.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{
	Audio83656 audio;

	@Override
	protected final Object doInBackground(Object[] args)
	{
		boolean notify = false;

		if (audio.playlist != null && audio.audioCacheService != null)
		{
			// Both flags are read once per pass, so a change made during the loop applies only on
			// the next run.
			boolean nobuffer = PlaybackFlags.isEnabled();
			boolean removecached = PlaybackFlags.isAutoDownloadEnabled();
			if (audio.audioService != null)
			{
				// active is true only when the service plays this same playlist. Otherwise current
				// is the empty item, nothing matches it, and every PLAYING or STREAMING record is
				// set to STOPPED.
				boolean active = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				AudioItem current = active ? audio.audioService.getCurrentItem() : AudioItem.empty();
				for (int i = 0, size = audio.playlist.size(); i < size && !this.isCancelled(); i++)
				{
					AudioItem item = audio.playlist.getItem(i);
					if (item != null)
					{
						String id = item.getUri();
						boolean match = AudioItem.isSame(item, current);
						if (audio.audioCacheService.contains(id))
						{
							CacheItem cached = audio.audioCacheService.getCacheItem(id);
							// A fully cached item is marked as not existing when caching is off
							// or its file is not on disk.
							if (cached.isCached() && !(nobuffer && audio.isCached(id)))
							{
								audio.audioCacheService.setExists(id, false);
								notify = true;
							}
							CacheState state = cached.getState();
							// With removecached on, a QUEUED entry is queued for download again,
							// with both boolean flags false, only if it is cacheable and not
							// local; because of the else-if, a QUEUED entry never reaches the
							// playing check.
							if (removecached && state == CacheState.QUEUED)
							{
								if (item.isCacheable() && !(item.getType().isLocal()))
								{
									audio.audioCacheService.queueDownload(item.getUri(), false, false);
								}
							}
							//items marked as playing that are not the current track get stopped
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
							{
								if (!active || !match)
								{
									audio.audioCacheService.setStatus(id, CacheState.STOPPED);
									notify = true;
								}
							}
						}
						//current track of the playlist the service is playing
						if (active && match)
						{
							// notify is set even when the status is already the same, so the list
							// refreshes after every pass while a track plays or is paused; a track
							// that is neither keeps its record unchanged.
							if (audio.audioService.isPlaying())
							{
								if (audio.audioService.isStreaming())
								{
									audio.audioCacheService.setStatus(id, CacheState.STREAMING);
									notify = true;
								}
								else
								{
									audio.audioCacheService.setStatus(id, CacheState.PLAYING);
									notify = true;
								}
							}
							else if (audio.audioService.isPaused())
							{
								audio.audioCacheService.setStatus(id, CacheState.PAUSED);
								notify = true;
							}
						}
					}
				}
			}
			else
			{
				// With no service, playing states are not touched; only records whose file check
				// fails are marked as not existing.
				for (int i = 0, size = audio.playlist.size(); i < size && !this.isCancelled(); i++)
				{
					AudioItem item = audio.playlist.getItem(i);
					if (item != null)
					{
						String id = item.getUri();
						if (audio.audioCacheService.contains(id))
						{
							CacheItem cached = audio.audioCacheService.getCacheItem(id);
							if (cached.isCached() && !(nobuffer && audio.isCached(id)))
							{
								audio.audioCacheService.setExists(id, false);
								notify = true;
							}
						}
					}
				}
			}
		}
		// The result is boxed so onPostExecute can unwrap it, because this raw AsyncTask passes
		// results as Object.
		return new Boolean(notify);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		boolean notify = ((Boolean)result).booleanValue();
		if (!this.isCancelled() && notify)
		{
			//refresh the list to show the changed cache states
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
