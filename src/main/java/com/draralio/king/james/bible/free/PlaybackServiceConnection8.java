package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and brings its playlist in line with the activity's.
 */
final class PlaybackServiceConnection8 implements ServiceConnection {
    final Audio83636 activity;

    PlaybackServiceConnection8(Audio83636 audio83636) {
        super();
        activity = audio83636;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        activity.serviceConnected = true;
        activity.updateControls();
        Audio83636.refreshTrackState();
        // A paused service has its paused UI restored before the playlist is handled.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.restorePausedState();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty service playlist takes the activity's list and the saved position.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setTrackIndex(Audio83636.getSavedPosition());
            } else if (activity.playlist.matches(playlist)) {
                activity.playlist = playlist;
                activity.audioService.preparePlaylist();
                activity.audioService.setTrackIndex(Audio83636.getSavedPosition());
                Audio83636.getSavedPosition();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            Audio83636.getSavedPosition();
            // A refresh deferred until the service connected runs now.
            if (activity.refreshPending) {
                activity.reloadPlaylist();
                activity.refreshListView();
            }
        }
        activity.updatePlaybackUi();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceConnected = false;
    }
}
