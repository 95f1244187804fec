/*
 * On connecting to AudioService, stores the service, then either hands the activity's playlist to
 * the service or adopts the service's own. The playback UI is updated both first and last, so it
 * matches the service before and after the playlist sync.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection8 implements ServiceConnection {
    final Audio83636 activity;

    PlaybackServiceConnection8(Audio83636 audio83636) {
        super();
        activity = audio83636;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        activity.connected = true;
        activity.updatePlaybackUi();
        Audio83636.access$4000();
        // A player that is already paused starts the time blink at once.
        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
            activity.startTimeBlink();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's. A matching one
            // replaces the activity's, so both share one object. Any other playlist in the service
            // is left alone.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
            } else if (activity.playlist.isSamePlaylist(playlist)) {
                activity.playlist = playlist;
                activity.audioService.preparePlaylist();
                activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
                Audio83636.access$4800();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            Audio83636.access$4800();
            // A pending auto-play starts track 0 once and then clears the flag, so a later
            // reconnect does not start it again.
            if (activity.autoPlayPending) {
                activity.playTrack(0);
                activity.autoPlayPending = false;
            }
        }
        activity.updatePlaybackUi();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        activity.connected = false;
    }
}
