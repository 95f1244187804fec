/*
 * Reconciles the cache entries of this screen's playlist with what is on disk and what the player
 * is doing. doInBackground walks the list, clears the exists mark on cached entries that fail the
 * file check, and rewrites play statuses from the bound player's state, returning whether anything
 * changed. onPostExecute then refreshes the list adapter on the UI thread only when something
 * changed. All state is read from and written to the shared audio fields, so audio must be set
 * before execute.
 */
package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Cache refresh background task.
 */
final class CacheRefreshTask2 extends AsyncTask<Object, Object, Object> {

	Audio83662 audio;

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Object result) {
		// The result is always a Boolean from doInBackground, so the cast holds; a null adapter
		// skips the refresh.
		if (!isCancelled() && (Boolean) result) {
			final BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		boolean changed = false;
		if(this.audio.playlist != null && this.audio.audioCacheService != null) {
			final boolean reCacheOnFailure = PlaybackFlags.isEnabled();
			final boolean stopOldEntry = PlaybackFlags.isAutoDownloadEnabled();
			if (this.audio.audioService != null) {
				final Playlist currList = this.audio.audioService.getPlaylist();
				// When this list is not the service's list, every playing or streaming entry is
				// set to STOPPED and no entry gets a new play status.
				final boolean isCurrent = this.audio.playlist.isSamePlaylist(currList);
				final AudioItem current;
				if (isCurrent) {
					current = this.audio.audioService.getCurrentItem();
				} else {
					// Not the service's playlist
					current = AudioItem.empty();
				}
				final int size = this.audio.playlist.size();
				for (int i = 0; i < size; i++) {
					// Cancellation is checked once per item; the first cancelled check ends the
					// loop, and changes already made are kept.
					if (!isCancelled()) {
						final AudioItem item = this.audio.playlist.getItem(i);
						if (item != null) {
							final String key = item.getUri();
							final boolean isSelected = AudioItem.isSame(item, current);
							if (this.audio.audioCacheService.contains(key)) {
								final CacheItem cInfo = this.audio.audioCacheService.getCacheItem(key);
								if (cInfo.isCached()) {
									// Marked as not existing when caching is off or the file is not on disk
									final boolean clear = !(reCacheOnFailure && this.audio.isCached(key));
									// Example: caching on and the file present gives clear false;
									// caching off gives clear true even when the file is present.
									if (clear) {
										this.audio.audioCacheService.setExists(key, false);
										changed = true;
									}
								}
								final CacheState state = cInfo.getState();
								// With stopOldEntry set, queued remote items are queued for download
								// again, but that does not count as a change.
								if (stopOldEntry && state == CacheState.QUEUED) {
									if (item.isCacheable()) {
										if (!item.getType().isLocal()) {
											this.audio.audioCacheService.queueDownload(item.getUri(), false, false);
										}
									}
								} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !isSelected)) {
									this.audio.audioCacheService.setStatus(key, CacheState.STOPPED);
									changed = true;
								}
							}
							// The selected item gets STREAMING, PLAYING or PAUSED and changed is
							// set even if the status was already the same, so every run during
							// playback refreshes the list; a stopped player leaves the status as
							// it is.
							if (isCurrent && isSelected) {
								if (this.audio.audioService.isPlaying()) {
									if (this.audio.audioService.isStreaming()) {
										this.audio.audioCacheService.setStatus(key, CacheState.STREAMING);
										changed = true;
									} else {
										this.audio.audioCacheService.setStatus(key, CacheState.PLAYING);
										changed = true;
									}
								} else if (this.audio.audioService.isPaused()) {
									this.audio.audioCacheService.setStatus(key, CacheState.PAUSED);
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
						final AudioItem item = this.audio.playlist.getItem(i);
						if (item != null) {
							final String key = item.getUri();
							if (this.audio.audioCacheService.contains(key)) {
								final CacheItem cInfo = this.audio.audioCacheService.getCacheItem(key);
								if (cInfo.isCached()) {
									// Marked as not existing when caching is off or the file is not on disk
									final boolean clear = !(reCacheOnFailure && this.audio.isCached(key));
									if (clear) {
										this.audio.audioCacheService.setExists(key, false);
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
