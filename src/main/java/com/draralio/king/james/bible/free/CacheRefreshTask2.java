package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Cache refresh background task.
 */
final class CacheRefreshTask2 extends AsyncTask<Object, Object, Object> {

	/**
	 * Syncs cache entries with the player state off the UI thread, and returns whether any entry
	 * changed.
	 */
	Audio83662 audio;

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Object result) {
		final Boolean changed = (Boolean) result;
		// The list is refreshed only when an entry changed and the task was not cancelled.
		if (!isCancelled() && changed) {
			final BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		boolean changed = false;
		if(this.audio.playlist != null && this.audio.cacheService != null) {
			final boolean reCacheOnFailure = PlaybackFlags.isReCacheOnFailure();
			final boolean stopOldEntry = PlaybackFlags.isStopOldEntry();
			if (this.audio.audioService != null) {
				final Playlist currList = this.audio.audioService.getPlaylist();
				// Only when this screen's list is the service's list can an item be the current
				// one; otherwise an empty item matches none.
				final boolean isCurrent = this.audio.playlist.isSame(currList);
				final AudioItem current;
				if (isCurrent) {
					current = this.audio.audioService.getCurrentItem();
				} else {
					// Not the service's playlist
					current = AudioItem.empty();
				}
				final int size = this.audio.playlist.size();
				// Cancellation is checked for each item and stops the loop; the entries already
				// changed keep their changes.
				for (int i = 0; i < size; i++) {
					if (!isCancelled()) {
						final AudioItem item = this.audio.playlist.get(i);
						if (item != null) {
							final String key = item.getKey();
							final boolean isSelected = item.sameItem(current);
							if (this.audio.cacheService.contains(key)) {
								final CacheItem cInfo = this.audio.cacheService.get(key);
								if (cInfo.isFailed()) {
									// Reset the failure unless the item is to be retried
									final boolean clear = !(reCacheOnFailure && this.audio.isRetrying(key));
									if (clear) {
										this.audio.cacheService.setFailed(key, false);
										changed = true;
									}
								}
								final CacheState state = cInfo.getState();
								// With stopOldEntry set, queued items without persistent cache
								// options are dequeued, but that does not count as a change.
								if (stopOldEntry && state == CacheState.QUEUED) {
									if (item.hasCacheOptions()) {
										// Check to see if cache data should persist
										if (!item.getCacheOptions().isPersistent()) {
											this.audio.cacheService.dequeue(item.getKey(), false, false);
										}
									}
								} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !isSelected)) {
									this.audio.cacheService.setState(key, CacheState.STOPPED);
									changed = true;
								}
							}
							// The current item then gets the live player state, which overrides
							// the STOPPED reset above.
							if (isCurrent && isSelected) {
								if (this.audio.audioService.isPlaying()) {
									if (this.audio.audioService.isStreaming()) {
										this.audio.cacheService.setState(key, CacheState.STREAMING);
										changed = true;
									} else {
										this.audio.cacheService.setState(key, CacheState.PLAYING);
										changed = true;
									}
								} else if (this.audio.audioService.isPaused()) {
									this.audio.cacheService.setState(key, CacheState.PAUSED);
									changed = true;
								}
							}
						}
					} else {
						break;
					}
				}
			} else {
				// Player is off
				final int size = this.audio.playlist.size();
				for (int i = 0; i < size; i++) {
					if (!isCancelled()) {
						final AudioItem item = this.audio.playlist.get(i);
						if (item != null) {
							final String key = item.getKey();
							if (this.audio.cacheService.contains(key)) {
								final CacheItem cInfo = this.audio.cacheService.get(key);
								if (cInfo.isFailed()) {
									// Reset the failure unless the item is to be retried
									final boolean clear = !(reCacheOnFailure && this.audio.isRetrying(key));
									if (clear) {
										this.audio.cacheService.setFailed(key, false);
										changed = true;
									}
								}
							}
						}
					} else {
						break;
					}
				}
			}
		}
		return Boolean.valueOf(changed);
	}
}
