/*
 * Applies playlist manager results to Audio83670. LOADED and EXPANDED take the manager's current
 * playlist, keep the activity's repeat and playlist modes, and push it into the service and the
 * list; NOT_LOADED starts an expansion instead. An ERROR broadcast with ERROR_EXPANDING hides the
 * refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83670$PlaylistManagerReceiver
extends BroadcastReceiver {
    final Audio83670 activity;

    public Audio83670$PlaylistManagerReceiver(Audio83670 audio) {
        this.activity = audio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one: true when the service has no playlist or holds the same one as
            // shown.
            boolean reloadPlayer = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            // The modes are read before the replacement so the user's current choices carry over
            // onto the loaded playlist.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Audio83670_PlaylistManager.getCurrentPlaylist();
            if (playlist == null) return;
            this.activity.playlist = playlist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            Audio83670.syncServicePlaylist(this.activity, this.activity.playlist);
            this.activity.updateListAdapter(this.activity.getListView());
            Audio83670.updateModeIndicators(this.activity);
            // Only the LOADED path saves the playlist here; the EXPANDED path does not.
            this.activity.savePlaylist();
            if (reloadPlayer) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.preparePlaylist();
            }
            Audio83670.access$3300();
            this.activity.updateSeekBar();
            Audio83670.access$4000();
            if (this.activity.audioService != null && this.activity.isServicePlayingPlaylist() && this.activity.audioService.getPlayerState() == PlayerState.Paused) {
                Audio83670.startStatusBlink(this.activity);
            }
            Audio83670.access$4800();
        } else if ("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When loading fails, for instance because the playlist is stale or missing, the
            // playlist is built by expansion instead.
            this.activity.expandPlaylist();
        } else if ("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean reloadPlayer = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Audio83670_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio83670.syncServicePlaylist(this.activity, this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                Audio83670.updateModeIndicators(this.activity);
                if (reloadPlayer) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.preparePlaylist();
                }
                Audio83670.access$4800();
            }
            // Progress is hidden even when no playlist is available.
            this.activity.hideRefreshProgress();
        } else if ("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            return;
        }
        // The LOADED, NOT_LOADED and EXPANDED branches also fall through to here and stop, since
        // their action is not ERROR.
        if (!"com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.ERROR".equals(action)) return;
        String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
        if (statusName == null) return;
        // valueOf throws on a status name that is not a PlaylistStatus constant.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
        // Only ERROR_EXPANDING reaches hideRefreshProgress; every other status returns without
        // changing the screen.
        switch (playlistStatus) {
            default: {
                return;
            }
            case ERROR_EXPANDING: 
        }
        this.activity.hideRefreshProgress();
    }
}
