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
        // The binder is assumed to be a ServiceBinder wrapping an AudioService; anything else
        // throws ClassCastException.
        player.audioService = ((AudioService)((ServiceBinder)binder).getService());

        player.serviceBound = true;

        player.refreshSeekBar();
        player.syncPlaybackUi();

        // A paused service brings back the play state shown before the activity was recreated.
        if (player.audioService.getState() == PlayerState.Paused) {
            Audio83664.restorePlayState(player);
        }

        if (player.playlist != null && player.audioService != null) {
            final Playlist serviceList = player.audioService.getPlaylist();

            // A service holding a non-empty list wins over the activity's list; an empty or null
            // one is given the activity's list.
            if (serviceList != null && serviceList.size() != 0) {
                if (player.playlist.differsFrom(serviceList)) {
                    player.playlist = serviceList;

                    player.audioService.updatePlaylist();
                    // The position is restored after updatePlaylist so it applies to the list just
                    // set.
                    player.audioService.restorePosition(Audio83664.getSavedPosition());

                    Audio83664.getSavedPosition();

                    final PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }
            else {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.updatePlaylist();

                player.audioService.restorePosition(Audio83664.getSavedPosition());
            }

            Audio83664.getSavedPosition();

            // Track-info dialog and scroll are restored only when a list sync was flagged.
            if (player.needsListSync) {
                Audio83664.restoreShowingTrackInfo(player);
                Audio83664.restoreScrollPosition(player);
            }
        }

        Audio83664.refreshUiAfterBind(player);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared; audioService keeps its old reference.
        player.serviceBound = false;
    }

    final Audio83664 player;
}
