/*
 * Walks Audio83628's playlist on a worker thread and brings cache entries in line with the stored
 * files and the player. When any entry changed, it redraws the list on the main thread. The audio
 * field must be set before execute, since nothing else assigns it.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LoadTask extends AsyncTask {
	
	protected final Boolean doInBackground(final Object... params) {
	
		// Set on any change to an entry, status updates included; it alone decides the redraw.
		boolean anyRemoved = false;
		
		if (audio.playlist != null && audio.audioCacheService != null) {
			// When this flag is off, every entry marked cached is set as not existing; when it is
			// on, only those that Audio83628.isCached rejects.
			final boolean autoDeleteEnabled = PlaybackFlags.isEnabled();
			final boolean queueEnabled = PlaybackFlags.isAutoDownloadEnabled();
			
			if (audio.audioService != null) {
				// The player's item counts only when the service plays this same playlist;
				// otherwise an empty item is compared.
				final boolean playing = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				final AudioItem item = playing ? audio.audioService.getCurrentItem() : AudioItem.empty();
				final int size = audio.playlist.size();
				
				// Cancellation is checked before each item, so a cancel stops the walk between
				// items.
				for (int i = 0; i < size && !isCancelled(); i++) {
					
					final AudioItem it = audio.playlist.getItem(i);
					if (it != null) {
						final String itemKey = it.getUri();
						final boolean isCurrent = AudioItem.isSame(it, item);
						if (audio.audioCacheService.contains(itemKey)) {
							final CacheItem cache = audio.audioCacheService.getCacheItem(itemKey);
							if (cache.isCached() && !(autoDeleteEnabled && Audio83628.isCached(audio, itemKey))) {
								audio.audioCacheService.setExists(itemKey, false);
								anyRemoved = true;
							}
							final CacheState cacheState = cache.getState();
							// With the second flag on, queued entries that are cacheable and not
							// local are queued again.
							if (queueEnabled && cacheState == CacheState.QUEUED) {
								if (it.isCacheable() && !it.getType().isLocal()) {
									audio.audioCacheService.queueDownload(it.getUri(), false, false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// A PLAYING or STREAMING entry that is not the player's current
								// item is set to STOPPED.
								if (!playing || !isCurrent) {
									audio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
									anyRemoved = true;
								}
							}
						}
						// update state for current item
						if (playing && isCurrent) {
							// The current entry takes its status from the live player: STREAMING
							// or PLAYING while it plays, PAUSED while paused, otherwise unchanged.
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
									anyRemoved = true;
								} else {
									audio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
									anyRemoved = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
								anyRemoved = true;
							}
						}
					}
				}
			} else {
				// Without the audio service only the stored-file check runs, and statuses stay as
				// they are.
				final int size = audio.playlist.size();
				
				for (int i = 0; i < size && !isCancelled(); i++) {
					
					final AudioItem it = audio.playlist.getItem(i);
					if (it != null) {
						final String itemKey = it.getUri();
						if (audio.audioCacheService.contains(itemKey)) {
							if (audio.audioCacheService.getCacheItem(itemKey).isCached() && !(autoDeleteEnabled && Audio83628.isCached(audio, itemKey))) {
								audio.audioCacheService.setExists(itemKey, false);
								anyRemoved = true;
							}
						}
					}
				}
			}
		}
		
		return new Boolean(anyRemoved);
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		
		// No redraw after a cancel, or when nothing changed.
		if (!isCancelled() && (Boolean)result) {
			final BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected final void onCancelled() {
	}

	Audio83628 audio;
}
