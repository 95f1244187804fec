package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive information broadcast by the playlist manager service
 *
 */
public class Audio83669$PlaylistManagerReceiver extends
        BroadcastReceiver {

    final Audio83669 activity;
    public Audio83669$PlaylistManagerReceiver(Audio83669 audio83669) {
        super();
        activity = audio83669;
    }

    /**
     * Intercept broadcasts sent by the playlist manager on load/expand/save etc.
     *
     */
    @Override
    public void onReceive(Context context,
                          Intent intent) {
        boolean restartPlaylist;
        RepeatMode repeatMode;
        Playlist newPlaylist;
        final String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Restart only if the audio service has no playlist or is on the same one
            restartPlaylist = ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().isSameAs(
                    this.activity.playlist)));
            // Retrieve loaded playlist from playlist manager to ensure
            // latest version is used
                repeatMode = this.activity.getRepeatMode();
                PlaylistMode playlistMode = this.activity.getPlaylistMode();
                // The broadcast carries no playlist, so it is read from the manager's static
                // field, which is set before the broadcast is sent.
                newPlaylist = Audio83669_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // Set new playlist and populate track list
                    this.activity.playlist = newPlaylist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlaylistMode(playlistMode);
                    this.activity.setPlaylistAdapter(this.activity.playlist);
                    this.activity.setSelectedTrack(this.activity.getListView());
                    this.activity.checkAutoScroll();
                    this.activity.savePlaylist();
                    if (restartPlaylist) {
                        // Hand the new playlist to the audio service and start it
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.play();
                    }
                    this.activity.refreshSeekBar();
                    this.activity.updateTrackInfo();
                    this.activity.setSeekPosition();
                    if ((this.activity.audioService != null) && this.activity.isPlayingPlaylist()
                            && (this.activity.audioService.getState() == PlayerState.Paused)) {
                        this.activity.showPlayButton();
                    }
                    this.activity.scheduleCache();
                }
        } else if ("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Expand the playlist
            this.activity.expandPlaylist();
        } else if ("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Restart only if the audio service has no playlist or is on the same one
            restartPlaylist = ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().isSameAs(
                    this.activity.playlist)));
            // Retrieve loaded playlist from playlist manager to ensure
            // latest version is used
                repeatMode = this.activity.getRepeatMode();
                PlaylistMode playlistMode = this.activity.getPlaylistMode();
                newPlaylist = Audio83669_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // Set new playlist and populate track list
                    this.activity.playlist = newPlaylist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlaylistMode(playlistMode);
                    this.activity.setPlaylistAdapter(this.activity.playlist);
                    this.activity.setSelectedTrack(this.activity.getListView());
                    this.activity.checkAutoScroll();
                    if (restartPlaylist) {
                        // Hand the new playlist to the audio service and start it
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.play();
                    }
                    this.activity.scheduleCache();
                }
                // The progress indicator is hidden even when no playlist is available.
                this.activity.hideProgressAction();
        } else if ("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if (status != null) {
                // An unknown status name makes valueOf throw.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    // Only expansion errors close the progress indicator; other errors leave the
                    // screen as it is.
                    case ERROR_EXPANDING:
                        this.activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
