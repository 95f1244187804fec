package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// ================================================================================
// Player cache sync task
// ================================================================================

final class PlayerCacheSyncTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Must be set before execute; both doInBackground and onPostExecute read it with no null
	 * check.
	 */
	Audio83652 activity;
	
	/**
	 * Syncs cache entries with settings and player state off the UI thread. It returns true only
	 * when some entry changed, which triggers a redraw.
	 */
	@Override
	protected final Boolean doInBackground(Void... params) {
		boolean cacheUpdated = false;
		
		// With no playlist or cache service, false is returned at once and nothing is touched.
		if(activity.playlist == null || activity.cacheService == null) {
			return new Boolean(cacheUpdated);
		}
		
		final boolean autoCache = PlaybackFlags.isEnabled();
		final boolean replaceOnPlay = PlaybackFlags.isAutoDownloadEnabled();
		
		// Check if we're actually playing the playlist
		if(activity.playerService != null) {
			boolean isPlayingPlaylist = activity.playlist.isSamePlaylist(activity.playerService.getPlaylist());
			// If this playlist is not the one playing, an empty item is compared against, so the
			// current-item branches do not apply.
			AudioItem currentItem = isPlayingPlaylist ? activity.playerService.getCurrentItem() : AudioItem.empty();
			final int length = activity.playlist.size();
			String url;
			CacheItem cacheItem;
			CacheState cacheState;
			AudioItem item;
		
			// Cancellation is checked before each item; entries already updated are not rolled
			// back.
			for(int i = 0; i < length && !isCancelled(); i++) {
				item = activity.playlist.getItem(i);
				if(item == null) {
					continue;
				}
			
				url = item.getUri();
				boolean isCurrentItem = AudioItem.isSame(item, currentItem);
		
				// If list item is currently in the cache, then it should have some valid
				// data display to the user based on what its state is
				if(activity.cacheService.contains(url)) {
					cacheItem = activity.cacheService.getCacheItem(url);
	
					// Refresh auto-cache state for everything
					if(cacheItem.isCached() && !(autoCache && activity.isTrackProtected(url))) {
						activity.cacheService.setExists(url, false);
						cacheUpdated = true;
					}
	
					// Replace on Play
					cacheState = cacheItem.getState();
					if(replaceOnPlay && cacheState == CacheState.QUEUED) {
						if(item.isCacheable() && !item.getType().isLocal()) {
							activity.cacheService.queueDownload(item.getUri(), false, false);
						}
					}
					else if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
						// Reset to stopped unless it's the current item of the playing playlist
						if(!isPlayingPlaylist || !isCurrentItem) {
							activity.cacheService.setStatus(url, CacheState.STOPPED);
							cacheUpdated = true;
						}
					}
				}
	
				// Mark the current item with the player's state
				if(isPlayingPlaylist && isCurrentItem) {
					// Reached even for urls not in cacheService. When the player is neither
					// playing nor paused, the status stays unchanged.
					if(activity.playerService.isPlaying()) {
						// Actually playing
						if (activity.playerService.isStreaming()) {
							activity.cacheService.setStatus(url, CacheState.STREAMING);
							cacheUpdated = true;
						}
						else {
							activity.cacheService.setStatus(url, CacheState.PLAYING);
							cacheUpdated = true;
						}
					} else if(activity.playerService.isPaused()) {
						// Actually paused
						activity.cacheService.setStatus(url, CacheState.PAUSED);
						cacheUpdated = true;
					}
				}
			}
		}
		else {
			// No player service
			final int length = activity.playlist.size();
			// With no player service, only the cached flags are refreshed.
			AudioItem item;
			String url;
			for(int i = 0; i < length && !isCancelled(); i++) {
				item = activity.playlist.getItem(i);
				if(item == null) {
					continue;
				}
				url = item.getUri();
				
				// Update auto-cache state
				if(activity.cacheService.contains(url) && activity.cacheService.getCacheItem(url).isCached()) {
					if(!(autoCache && activity.isTrackProtected(url))) {
						activity.cacheService.setExists(url, false);
						cacheUpdated = true;
					}
				}
			}
		}
		
		return new Boolean(cacheUpdated);
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		if(!isCancelled() && result.booleanValue()) {
			// The cast fails if the list adapter is not a BaseAdapter.
			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {
	}
	
}
