/*
 * Connects an Audio83664 screen to its AudioService. On connect it stores the service, marks it
 * bound and refreshes the seek bar, then reconciles the screen's playlist with the one the service
 * holds. If the service already has a non-empty list judged the same, the screen adopts the
 * service's list object and passes it to the adapter. If the service has no list or an empty one,
 * the screen's list is given to the service. Disconnect only clears the bound flag.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    AudioServiceConnection4(final Audio83664 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The binder is cast to ServiceBinder, so a service whose binder is any other type throws
        // ClassCastException here.
        player.audioService = ((AudioService)((ServiceBinder)binder).getService());

        player.serviceBound = true;

        player.refreshSeekBar();
        Audio83664.access$4000();

        // The ticker is started only when the service reports Paused; other states leave it alone
        // at this point.
        if (player.audioService.getPlayerState() == PlayerState.Paused) {
            player.startProgressTicker();
        }

        // Nothing is reconciled when the screen has no playlist of its own.
        if (player.playlist != null && player.audioService != null) {
            final Playlist serviceList = player.audioService.getPlaylist();

            if (serviceList != null && serviceList.size() != 0) {
                // A non-empty service list that is not the same playlist is left as it is, and
                // neither side's list is replaced.
                if (player.playlist.isSamePlaylist(serviceList)) {
                    // After this both sides share one Playlist instance, including its current
                    // index.
                    player.playlist = serviceList;

                    player.audioService.preparePlaylist();
                    // The position is restored after preparePlaylist so it applies to the list just
                    // set.
                    player.audioService.setCurrentIndex(player.playlist.getCurrentIndex());

                    Audio83664.access$4800();

                    final PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }
            else {
                // Reached when the service list is null or empty: the service takes the screen's
                // list and is prepared and positioned from the screen's current index.
                player.audioService.setPlaylist(player.playlist);
                player.audioService.preparePlaylist();

                player.audioService.setCurrentIndex(player.playlist.getCurrentIndex());
            }

            Audio83664.access$4800();

            // The first track is played only when a list sync was flagged.
            if (player.needsListSync) {
                // Playback starts at index 0, and the flag is cleared afterwards so a later
                // reconnect does not start it again.
                player.playTrack(0);
                player.needsListSync = false;
            }
        }

        player.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // audioService keeps its last reference; only serviceBound shows that the link is gone.
        player.serviceBound = false;
    }

    final Audio83664 player;
}
