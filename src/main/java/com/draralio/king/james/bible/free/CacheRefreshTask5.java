/*
 * Reconciles the cache service's entries for each playlist item in the background, then refreshes
 * the list adapter on the UI thread if any entry changed. Cached flags are cleared where needed;
 * when a playback service is bound, entry statuses are also aligned with what it plays. The owner
 * field has no constructor and must be assigned before execute() runs.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {
		Audio83613 owner;

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean listUpdated = false;
			if ((this.owner.playlist != null)
					&& (this.owner.audioCacheService != null)) {
				final boolean keepCurrent = PlaybackFlags.isEnabled();
				boolean kickOffQueued = PlaybackFlags.isAutoDownloadEnabled();
				// Without a playback service only the cached flag is checked; statuses are left
				// untouched.
				if (this.owner.audioService != null) {
					boolean stateValid = this.owner.playlist
							.isSamePlaylist(this.owner.audioService.getPlaylist());
					// The service's current item counts only when it plays this same playlist;
					// otherwise an empty item is compared against.
					AudioItem currentAudio = stateValid ? this.owner.audioService
							.getCurrentItem() : AudioItem.empty();
					int playlistCount = this.owner.playlist.size();

					for (int x = 0; x < playlistCount; ++x) {
						if (isCancelled()) {
							break;
						}
						AudioItem itemCache = this.owner.playlist.getItem(x);
						if (itemCache != null) {
							String cacheKey = itemCache.getUri();
							boolean isCurrent = AudioItem.isSame(itemCache, currentAudio);
							if (this.owner.audioCacheService.contains(cacheKey)) {
								CacheItem cacheItem = this.owner.audioCacheService
										.getCacheItem(cacheKey);
								// A cached entry loses its exists flag when keepCurrent is off, or
								// when the owner reports the file absent; for example keepCurrent
								// true and isItemCached false clears it.
								if ((cacheItem.isCached())
										&& (!keepCurrent || !this.owner.isItemCached(cacheKey))) {
									this.owner.audioCacheService.setExists(cacheKey,
											false);
									listUpdated = true;
								}
								CacheState cacheState = cacheItem.getState();
								// With auto-download on, a QUEUED cacheable remote item is queued
								// again; otherwise a PLAYING or STREAMING entry that is not the
								// current item of this playlist becomes STOPPED.
								if ((kickOffQueued)
										&& (cacheState == CacheState.QUEUED)) {
									if (itemCache.isCacheable()
											&& !itemCache.getType().isLocal()) {
										this.owner.audioCacheService.queueDownload(
												itemCache.getUri(), false, false);
									}
								} else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
										&& (!stateValid || !isCurrent)) {
									this.owner.audioCacheService.setStatus(cacheKey,
											CacheState.STOPPED);
									listUpdated = true;
								}
							}
							// The current item mirrors the service: streaming gives STREAMING,
							// non-streaming playback PLAYING, paused PAUSED; any other player
							// state leaves the status as it was.
							if ((stateValid) && (isCurrent)) {
								if (this.owner.audioService.isPlaying()) {
									if (this.owner.audioService.isStreaming()) {
										this.owner.audioCacheService.setStatus(
												cacheKey,
												CacheState.STREAMING);
									} else {
										this.owner.audioCacheService
												.setStatus(cacheKey,
														CacheState.PLAYING);
									}
									listUpdated = true;
								} else if (this.owner.audioService.isPaused()) {
									this.owner.audioCacheService.setStatus(cacheKey,
											CacheState.PAUSED);
									listUpdated = true;
								}
							}
						}
					}
				} else {
					int playlistCount = this.owner.playlist.size();

					for (int x = 0; x < playlistCount; ++x) {
						if (isCancelled()) {
							break;
						}
						AudioItem itemCache = this.owner.playlist.getItem(x);
						if (itemCache != null) {
							String cacheKey = itemCache.getUri();
							if (this.owner.audioCacheService.contains(cacheKey)) {
								CacheItem cacheItem = this.owner.audioCacheService
										.getCacheItem(cacheKey);
								if ((cacheItem.isCached())
										&& (!keepCurrent || !this.owner.isItemCached(cacheKey))) {
									this.owner.audioCacheService.setExists(cacheKey, false);
									listUpdated = true;
								}
							}
						}
					}
				}
			}
			return new Boolean(listUpdated);
		}

		@Override
		protected final void onPostExecute(Object result) {
			// A cancelled task skips the refresh, and the empty onCancelled adds nothing.
			if ((!isCancelled()) && (((Boolean) result).booleanValue())) {
				BaseAdapter adapter = (BaseAdapter) this.owner
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final void onCancelled() {
	}
	}
