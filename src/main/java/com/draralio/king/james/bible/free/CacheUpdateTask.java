/*
 * Reconciles the audio cache service with the player's playlist on a background thread and reports
 * whether any entry changed, so that the list adapter is refreshed only when needed. For each
 * playlist item found in the cache, it clears the exists flag when caching no longer wants the
 * item. When a playback service is bound, it also requeues queued downloads, resets stale playing
 * or streaming marks, and stamps the service's current item as streaming, playing or paused. The
 * player field must be set before execute.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask {
	/**
	 * Set by the caller before execute; it is never assigned in this class, and every step reads
	 * it.
	 */
	Audio83644 player;

	protected final Object doInBackground(Object[] typesParam) {
		boolean updated;

		// Without both a playlist and a cache service there is nothing to compare, so every branch
		// here returns false and the adapter is left alone.
		if (player.playlist == null || player.audioCacheService == null) {
			if (player.playlist != null && player.audioCacheService == null) {
				return new Boolean(false);
			} else if (player.playlist == null) {
				return new Boolean(false);
			}

			return new Boolean(false);
		}

		updated = false;
		// Both flags are read once per run, so a change made during the loop only takes effect on
		// the next run.
		boolean cacheLoadedItemsOnly = PlaybackFlags.isEnabled();
		boolean autoManageCache = PlaybackFlags.isAutoDownloadEnabled();

		if (player.audioService != null) {
			boolean isServiceCurrentPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
			AudioItem serviceCurrentItem = null;

			// When the service is playing a different playlist, the items are compared against an
			// empty item instead, so no entry of this playlist counts as current.
			if (isServiceCurrentPlaylist) {
				serviceCurrentItem = player.audioService.getCurrentItem();
			} else {
				AudioItem emptyItem = AudioItem.empty();
				serviceCurrentItem = emptyItem;
			}

			int count = player.playlist.size();
			// Checking isCancelled on each step lets a cancel stop the scan between items; any
			// changes already made to earlier items remain.
			for (int i = 0; i < count && !isCancelled(); i++) {
				AudioItem item = player.playlist.getItem(i);

				if (item != null) {
					String cacheKey = item.getUri();
					boolean isCurrentItem = AudioItem.isSame(item, serviceCurrentItem);

					if (player.audioCacheService.contains(cacheKey)) {
						CacheItem cacheItem = player.audioCacheService.getCacheItem(cacheKey);
						boolean removeFromCache = false;

						// Cached entries stay only while caching is on and the activity still wants them
						if (cacheItem.isCached() && !(cacheLoadedItemsOnly && player.isCached(cacheKey))) {
							removeFromCache = true;
						}

						if (removeFromCache) {
							player.audioCacheService.setExists(cacheKey, false);
							updated = true;
						}

						CacheState state = cacheItem.getState();

						// With auto management on, a queued entry is requeued only for cacheable
						// items whose type is not local.
						if (autoManageCache && state == CacheState.QUEUED) {
							if (item.isCacheable() && !item.getType().isLocal()) {
								player.audioCacheService.queueDownload(item.getUri(), false, false);
							}
						} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
							// A playing or streaming mark on an item that is not the service's
							// current one is stale, so it is reset to STOPPED.
							if (!isServiceCurrentPlaylist || !isCurrentItem) {
								player.audioCacheService.setStatus(cacheKey, CacheState.STOPPED);
								updated = true;
							}
						}
					}

					// The current item is then restamped from the live service state. Each
					// setStatus counts as an update even if the status is unchanged, so while the
					// current item plays or is paused, every run returns true; when it is neither,
					// it is left as is.
					if (isServiceCurrentPlaylist && isCurrentItem) {
						if (player.audioService.isPlaying()) {
							if (player.audioService.isStreaming()) {
								player.audioCacheService.setStatus(cacheKey, CacheState.STREAMING);
								updated = true;
							} else {
								player.audioCacheService.setStatus(cacheKey, CacheState.PLAYING);
								updated = true;
							}
						} else if (player.audioService.isPaused()) {
							player.audioCacheService.setStatus(cacheKey, CacheState.PAUSED);
							updated = true;
						}
					}
				}
			}
		} else {
			// With no playback service bound, only the exists flags are reconciled and play states
			// are left as they are.
			int count2 = player.playlist.size();
			for (int i = 0; i < count2 && !isCancelled(); i++) {
				AudioItem item = player.playlist.getItem(i);

				if (item != null) {
					String source = item.getUri();

					if (player.audioCacheService.contains(source)) {
						CacheItem cacheItem = player.audioCacheService.getCacheItem(source);
						boolean removeFromCache = false;

						if (cacheItem.isCached() && !(cacheLoadedItemsOnly && player.isCached(source))) {
							removeFromCache = true;
						}

						if (removeFromCache) {
							player.audioCacheService.setExists(source, false);
							updated = true;
						}
					}
				}
			}
		}

		return new Boolean(updated);
	}

	protected final void onCancelled() {
	}

	/**
	 * Runs on the UI thread with the Boolean from doInBackground; a cancelled task or a false
	 * result leaves the list as it is.
	 */
	protected final void onPostExecute(Object resultObject) {

		if (!isCancelled() && (Boolean) resultObject) {
			// The cast assumes the list adapter is a BaseAdapter, and notifyDataSetChanged makes
			// the list redraw with the new cache states.
			BaseAdapter adapter = (BaseAdapter) player.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
