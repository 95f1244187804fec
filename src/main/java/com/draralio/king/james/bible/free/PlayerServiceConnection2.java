/*
 * Connects an Audio83665 screen to its AudioService. On connect it stores the service, marks it
 * bound and updates the seek bar. It then either adopts the service's non-empty matching list or
 * gives the screen's list to the service. When playlistNeedsSync is set, it also restores the
 * track-info flag and scroll position. Every connect ends with setPlaylistData.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    PlayerServiceConnection2(final Audio83665 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        player.audioService = ((AudioService)((ServiceBinder)binder).getService());

        player.serviceBound = true;

        player.updateSeekBar();
        Audio83665.requestSeekBarUpdate();

        if (player.audioService.getPlayerState() == PlayerState.Paused) {
            // A paused service hides the track progress at this point.
            player.hideTrackProgress();
        }

        if (player.playlist != null && player.audioService != null) {
            final Playlist serviceList = player.audioService.getPlaylist();

            if (serviceList != null && serviceList.size() != 0) {
                // A non-empty service list that differs is kept, and neither side's list changes.
                if (player.playlist.isSamePlaylist(serviceList)) {
                    player.playlist = serviceList;

                    player.audioService.preparePlaylist();
                    // The current index is applied only after preparePlaylist has taken the new
                    // list.
                    player.audioService.setCurrentIndex(player.playlist.getCurrentIndex());

                    Audio83665.refreshCacheState();

                    final PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }
            else {
                // Taken when the service has no list or an empty one.
                player.audioService.setPlaylist(player.playlist);
                player.audioService.preparePlaylist();

                player.audioService.setCurrentIndex(player.playlist.getCurrentIndex());
            }

            Audio83665.refreshCacheState();

            // The flag is only read here, never cleared.
            if (player.playlistNeedsSync) {
                Audio83665.restoreShowingTrackInfo(player);
                Audio83665.restoreScrollPosition(player);
            }
        }

        player.setPlaylistData();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // audioService keeps its reference; only serviceBound reports the loss.
        player.serviceBound = false;
    }

    final Audio83665 player;
}
