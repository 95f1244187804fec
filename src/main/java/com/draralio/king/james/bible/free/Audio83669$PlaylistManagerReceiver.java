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
            restartPlaylist = ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().isSamePlaylist(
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
                    this.activity.updateServicePlaylist(this.activity.playlist);
                    this.activity.populateList(this.activity.getListView());
                    this.activity.updateModeIndicators();
                    this.activity.savePlaylist();
                    if (restartPlaylist) {
                        // Hand the new playlist to the audio service and start it
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.preparePlaylist();
                    }
                    this.activity.refreshSeekBar();
                    Audio83669.access$3300();
                    Audio83669.access$4000();
                    if ((this.activity.audioService != null) && this.activity.isPlayingPlaylist()
                            && (this.activity.audioService.getPlayerState() == PlayerState.Paused)) {
                        this.activity.startTimeBlink();
                    }
                    Audio83669.access$4800();
                }
        } else if ("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Expand the playlist
            this.activity.expandPlaylist();
        } else if ("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Restart only if the audio service has no playlist or is on the same one
            restartPlaylist = ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().isSamePlaylist(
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
                    this.activity.updateServicePlaylist(this.activity.playlist);
                    this.activity.populateList(this.activity.getListView());
                    this.activity.updateModeIndicators();
                    if (restartPlaylist) {
                        // Hand the new playlist to the audio service and start it
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.preparePlaylist();
                    }
                    Audio83669.access$4800();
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
