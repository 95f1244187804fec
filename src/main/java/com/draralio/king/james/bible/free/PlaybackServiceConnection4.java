/*
 * Attaches the playback service to an Audio83618 activity and aligns their playlists. On connect
 * it stores the service, marks it bound, and refreshes controls and playback state. It then either
 * adopts the service's playlist when it matches the activity's, or hands the activity's playlist
 * to a service that has none. A pending state sync runs last, before the header update. On
 * disconnect only serviceBound is cleared.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
    final Audio83618 audioActivity;

    PlaybackServiceConnection4(Audio83618 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        AudioService service2 = (AudioService) ((ServiceBinder) service).getService();
        audioActivity.playerService = service2;
        audioActivity.serviceBound = true;
        audioActivity.updateControls();
        Audio83618.syncPlaybackState();
        // A paused player is shown as paused once bound; it is not resumed.
        if (audioActivity.playerService.getPlayerState() == PlayerState.Paused) audioActivity.showPausedState();
        if (audioActivity.playlist != null && audioActivity.playerService != null) {
            Playlist playlist = audioActivity.playerService.getPlaylist();
            // There are three cases. A non-empty, matching service playlist is adopted by the
            // activity. A non-empty but different one leaves both playlists as they are. A null or
            // empty one is replaced by the activity's playlist.
            if (playlist != null && playlist.size() != 0) {
                if (audioActivity.playlist.isSamePlaylist(playlist)) {
                    audioActivity.playlist = playlist;
                    // In both branches the playlist is prepared before the current index is copied
                    // over from the activity's playlist.
                    audioActivity.playerService.preparePlaylist();
                    audioActivity.playerService.setCurrentIndex(audioActivity.playlist.getCurrentIndex());
                    Audio83618.getSavedTrackIndex();
                    PlaylistAdapter currentAdapter = (PlaylistAdapter) audioActivity.getListAdapter();
                    // The adapter is pointed at the adopted instance, so the list shows the same
                    // object the service holds.
                    if (currentAdapter != null) currentAdapter.setPlaylist(playlist);
                }
            } else {
                audioActivity.playerService.setPlaylist(audioActivity.playlist);
                audioActivity.playerService.preparePlaylist();
                audioActivity.playerService.setCurrentIndex(audioActivity.playlist.getCurrentIndex());
            }
            Audio83618.getSavedTrackIndex();
            // restoreListState runs before applyPendingSetup, and neither runs unless
            // needsStateSync is set.
            if (audioActivity.needsStateSync) {
                Audio83618.restoreListState(audioActivity);
                Audio83618.applyPendingSetup(audioActivity);
            }
        }
        audioActivity.updateHeader();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audioActivity.serviceBound = false;
    }
}
