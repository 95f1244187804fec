package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** background cache playback list update task */
final class CacheRefreshTask7 extends AsyncTask {
	// fields
	Audio83632 activity;

	// handle background processing
	@Override
	protected final Object doInBackground(Object[] params) {
		// scan activity playlist
		boolean changesMade = false;
		// Without a playlist or cache service nothing is scanned and the result is false.
		if (activity.playlist != null && 
				activity.audioCacheService != null) {
			// get loading preference
			boolean loading = PlaybackFlags.isEnabled();
			// get auto cache preference
			boolean autoLoad = PlaybackFlags.isAutoDownloadEnabled();
			
			if (activity.audioService != null) {
				// check if playing current playlist
				int count;
				// Items only count as current when the activity's list is the one the service is
				// playing; otherwise an empty item is matched against, so no item is current.
				boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(
						activity.audioService.getPlaylist());
				
				// get the currently playing item
				AudioItem current = isCurrentPlaylist ? 
						activity.audioService.getCurrentItem() : 
						AudioItem.empty();
				int size = activity.playlist.size();
				// iterate the playlist
				for (count = 0, 
						changesMade = false; 
						count < size 
						&& !isCancelled(); 
						count++) {
					// get next item
					AudioItem item = activity.playlist.getItem(count);
					if (item != null) {
						String id = item.getUri();
						boolean isCurrentItem = AudioItem.isSame(item, current);
						// check item cache state
						if (activity.audioCacheService
									.contains(id)) {
							// get cached state
							CacheItem cacheItem = activity
									.audioCacheService
									.getCacheItem(id);
							// A cached flag is cleared unless loading is enabled and the item
							// still has segments, so with loading off every cached flag is reset.
							if (cacheItem.isCached()
									&& !(loading 
											&& activity
												.isCached(id))) {
								// clear saved state
								activity
									.audioCacheService
										.setExists(id, 
											false);
								changesMade = true;
							}
							// check for queued to update
							CacheState cachedState = 
								cacheItem.getState();
							if (autoLoad 
									&& cachedState
									== CacheState.QUEUED) {
								// queued for load, need to 
								// start it?
								if (item.isCacheable()
										&& !item.getType()
												.isLocal()) {
									// Only auto-load starts queued downloads, and only for
									// cacheable items whose download is not complete.
									activity
										.audioCacheService
											.queueDownload(
												item.getUri(), 
												false, 
												false);
								}
							} else if (cachedState == CacheState.PLAYING
									|| cachedState
											== CacheState.STREAMING) {
								// currently playing, check if need clearing
								if (!isCurrentPlaylist
										|| !isCurrentItem) {
									// A PLAYING or STREAMING mark left on an item that is no
									// longer current is reset to STOPPED.
									activity
										.audioCacheService
											.setStatus(
												id, 
												CacheState.STOPPED);
									changesMade = true;
								}
							}
						}

						// set the icon
						if (isCurrentPlaylist
								&& isCurrentItem) {
							// is currently playing item
							if (activity.audioService.isPlaying()) {
								// The current item is marked STREAMING or PLAYING by how the
								// service plays it, or PAUSED; when stopped its state is left
								// unchanged.
								if (activity.audioService.isStreaming()) {
									// currently streaming
									activity.audioCacheService
											.setStatus(
													id, 
													CacheState.STREAMING);
									changesMade = true;
								} else {
									// currently playing
									activity
										.audioCacheService
											.setStatus(
												id, 
												CacheState.PLAYING);
									changesMade = true;
								}
							} else if (activity.audioService.isPaused()) {
								// paused
								activity
									.audioCacheService.setStatus(id, 
											CacheState.PAUSED);
								changesMade = true;
							}
						}
					}
				}
			} else {
				// scan for items that can be uncached
				int size = activity.playlist.size();
				// With no playback service, only the cached flags are cleared, under the same
				// loading and segments rule as above; play states are not touched.
				for (int count = 0; count < size
						&& !isCancelled(); 
						count++) {
					AudioItem item = activity.playlist
							.getItem(count);
					if (item != null) {
						String id = item.getUri();
						// check if can be uncached
						if (activity.audioCacheService
								.contains(id)) {
							if (activity.audioCacheService
									.getCacheItem(id)
									.isCached()) {
								if (!loading 
										|| !activity
										.isCached(id)) {
									activity
										.audioCacheService
											.setExists(
												id, 
												false);
									changesMade = true;
								}
							}
						}
					}
				}
			}
		}

		// return result
		return new Boolean(changesMade);
	}

	/**
	 * Cancelling skips onPostExecute, so the list is not refreshed.
	 */
	@Override
	protected final void onCancelled() {
		// nothing to do
	}

	// handle post processing
	@Override
	protected final void onPostExecute(Object result) {
		// check results
		boolean changesMade = ((Boolean) result).
				booleanValue();

		// update display if necessary
		if (!isCancelled() 
				&& changesMade) {
			// The adapter is notified only when some state changed and the task was not cancelled,
			// so an unchanged scan does not redraw the list.
			BaseAdapter listAdapter = 
				(BaseAdapter) activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
