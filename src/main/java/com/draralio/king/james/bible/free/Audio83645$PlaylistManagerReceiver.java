/*
 * Acts on the playlist manager's broadcasts for the activity. After a load or an expansion it
 * takes the playlist from Audio83645_PlaylistManager.getCurrentPlaylist() and keeps the repeat and
 * playlist modes the activity already had. It then refreshes the list and mode icons, and hands
 * the playlist to the audio service when that service has none or already has the same one. A
 * failed load falls back to expandPlaylist. An expansion, whether it succeeds or ends in
 * ERROR_EXPANDING, hides the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83645$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio83645 activity;

    public Audio83645$PlaylistManagerReceiver(Audio83645 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Playlist pl;
        if ("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before the activity's playlist is replaced, so isSamePlaylist
            // compares the service's list with the previous one. When playing ends up true,
            // audioService is non-null, because it is only set inside that null check.
            boolean playing = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() == null) {
                    playing = true;
                } else {
                    playing = this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist);
                }
            }
            // The activity's current modes are read first and applied to the incoming playlist,
            // replacing the modes it arrived with.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            pl = Audio83645_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                this.activity.playlist = pl;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                this.activity.updateModeIcons();
                // Only the load path calls the activity's savePlaylist; the expansion path below
                // does not.
                this.activity.savePlaylist();
                if (playing) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.preparePlaylist();
                }
                Audio83645.access$3300();
                this.activity.updateSeekBar();
                Audio83645.access$4000();
                if (this.activity.audioService != null && this.activity.isPlayingFromPlaylist()) {
                    PlayerState playerState = this.activity.audioService.getPlayerState();
                    if (playerState == PlayerState.Paused) {
                        this.activity.startTimeTicker();
                    }
                }
                Audio83645.access$4800();
            }
        } else if ("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A missing, stale or unreadable file is answered by asking for an expansion instead.
            this.activity.expandPlaylist();
        } else if ("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playing = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() == null) {
                    playing = true;
                } else {
                    playing = this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist);
                }
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            pl = Audio83645_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                this.activity.playlist = pl;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                this.activity.updateModeIcons();
                if (playing) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.preparePlaylist();
                }
                Audio83645.access$4800();
            }
            // Runs whether or not the manager had a playlist to hand over.
            this.activity.hideRefreshProgress();
        } else if ("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else {
            if ("com.draralio.king.james.bible.free.Audio83645.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusValue = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
                if (statusValue != null) {
                    // valueOf throws IllegalArgumentException if the extra is not a PlaylistStatus
                    // name.
                    PlaylistStatus statusValue2 = PlaylistStatus.valueOf(statusValue);
                    switch ( statusValue2) {
                        case ERROR_EXPANDING:
                            // Falling through into the empty default changes nothing; every other
                            // status leaves the progress shown.
                            this.activity.hideRefreshProgress();
                        default:
                    }
                }
            }
        }
    }
}
