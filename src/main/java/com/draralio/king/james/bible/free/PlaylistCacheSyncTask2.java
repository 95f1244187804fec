package com.draralio.king.james.bible.free;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs the cache states of the playlist's items in the background and
 * refreshes the list when anything changed.
 */
final class PlaylistCacheSyncTask2
    extends AsyncTask {
    Audio83666 audio;

    PlaylistCacheSyncTask2() {
  }

    @Override
    protected final void onCancelled() {
  }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Stays false unless a cache entry was modified, so onPostExecute refreshes the list only
        // when needed.
        boolean changed = false;
        if (this.audio.playlist != null && this.audio.audioCache != null) {
            // Both flags are read once per run, so a change mid-loop takes effect on the next
            // sync.
            boolean streamFlag = PlaybackFlags.a();
            boolean stopFlag = PlaybackFlags.b();
            if (this.audio.audioService != null) {
                // When the service holds another playlist, no item here counts as current, and any
                // PLAYING or STREAMING entry is reset to STOPPED.
                boolean playingMatch = this.audio.playlist.b(this.audio.audioService.t());
                // When the playlists differ, the item from AudioItem.a() stands in for the current
                // track.
                AudioItem currentTrack = playingMatch ? this.audio.audioService.z() : AudioItem.a();
                int itemCount = this.audio.playlist.c();

                // The cancellation check runs before each item, so a cancelled task stops partway
                // and returns what changed so far.
                for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem trackItem = this.audio.playlist.b(i);
                    if (trackItem != null) {
                        String url = trackItem.b();
                        boolean isCurrent = trackItem.a(currentTrack);
                        if (this.audio.audioCache.b(url)) {
                            CacheItem cachedItem = this.audio.audioCache.a(url);
                            if (cachedItem.c()) {
                                // An entry flagged by c() is kept only when streamFlag is set and
                                // the url is pinned; otherwise a(url, false) is applied.
                                boolean keepIt = streamFlag && Audio83666.isCachePinned(this.audio, url);
                                if (!keepIt) {
                                    this.audio.audioCache.a(url, false);
                                    changed = true;
                                }
                            }

                            CacheState stateNow = cachedItem.b();
                            // With stopFlag set, QUEUED entries are handled here and never fall
                            // through to the STOPPED check below.
                            if (stopFlag && stateNow == CacheState.QUEUED) {
                                if (trackItem.l()) {
                                    if (!trackItem.e().b()) {
                                        // This call does not set changed, so it alone does not
                                        // refresh the list.
                                        this.audio.audioCache.a(trackItem.b(), false, false);
                                    }
                                }
                            } else if ((stateNow == CacheState.PLAYING || stateNow == CacheState.STREAMING) && (!playingMatch || !isCurrent)) {
                                this.audio.audioCache.a(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // Runs whether or not the url is cached, so the current track's state is
                        // written from the service: STREAMING or PLAYING while B() is true, PAUSED
                        // when C() is true.
                        if (playingMatch && isCurrent) {
                            if (this.audio.audioService.B()) {
                                if (this.audio.audioService.F()) {
                                    this.audio.audioCache.a(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.audioCache.a(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.C()) {
                                this.audio.audioCache.a(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound service only the c() flag pass runs; no play state is touched.
                int itemCount = this.audio.playlist.c();

                for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem trackItem = this.audio.playlist.b(i);
                    if (trackItem != null) {
                        String url = trackItem.b();
                        if (this.audio.audioCache.b(url)) {
                            CacheItem cachedItem = this.audio.audioCache.a(url);
                            if (cachedItem.c()) {
                                boolean keepIt = streamFlag && Audio83666.isCachePinned(this.audio, url);
                                if (!keepIt) {
                                    this.audio.audioCache.a(url, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (this.audio.playlist != null) {
            AudioCacheService cacheSvc = this.audio.audioCache;
        }

        return Boolean.valueOf(changed);
  }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task never touches the adapter, even if entries were changed.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

  }
}
