/*
 * Connects Audio83637 to the playback service and brings the two in line on connect. The service
 * is stored from the binder and the UI refreshed; then the playlists are reconciled: a non-empty
 * service playlist that isSamePlaylist as the activity's replaces the activity's own object, while
 * an empty or missing one receives the activity's playlist. A pending refresh is applied
 * afterwards, and restoreState always runs last.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection10 implements ServiceConnection {
    final Audio83637 activity;

    PlayerServiceConnection10(Audio83637 audio83637) {
        this.activity = audio83637;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        activity.updateCurrentTrack();
        Audio83637.resetProgress();
        if(activity.audioService.getPlayerState() == PlayerState.Paused) {
            activity.updatePlaybackControls();
        }
        if(activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // Example: if the service holds a different non-empty playlist, neither branch pushes
            // anything, so the activity keeps its list and the service keeps its own.
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                // Adopt the playlist the service is already holding
                if(activity.playlist.isSamePlaylist(servicePlaylist)) {
                    // Adopting the service's instance makes the activity, the adapter and the
                    // service share one Playlist object, so index changes made through any of them
                    // are seen by the others.
                    activity.playlist = servicePlaylist;
                    activity.audioService.preparePlaylist();
                    activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
                    Audio83637.getListPosition();
                    PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if(listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
            }
            Audio83637.getListPosition();
            if(activity.needsPlaylistRefresh) {
                activity.applyPendingRefresh();
                activity.refreshPlaylistView();
            }
        }
        activity.restoreState();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        activity.serviceBound = false;
    }
}
