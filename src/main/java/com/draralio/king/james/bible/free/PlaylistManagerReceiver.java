/*
 * Applies playlist manager broadcasts to the owning Audio83630. After a load or expand it takes
 * the shared playlist from Audio83630_PlaylistManager.getCurrentPlaylist, keeps the owner's repeat
 * and playlist modes, and refreshes the views. It also hands the playlist to the audio service
 * when that service has no playlist or the same one.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Audio83630 owner;

    public PlaylistManagerReceiver(Audio83630 activity) {
        super();
        this.owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.Audio83630.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before owner.playlist is replaced, so the comparison is against the
            // previous playlist. A service already playing a different playlist keeps it.
            boolean apply_playlist_to_player = (owner.audioService != null) && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
            // Captured from the owner before the swap and applied again, so the modes stored in
            // the new playlist do not override the user's current choice.
            RepeatMode repeat_mode = owner.getRepeatMode();
            PlaylistMode playlist_mode = owner.getPlaylistMode();
            Playlist playlist = Audio83630_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                owner.playlist = playlist;
                owner.playlist.setRepeatMode(repeat_mode);
                owner.playlist.setPlaylistMode(playlist_mode);
                owner.showPlaylist(owner.playlist);
                owner.setupListView(owner.getListView());
                owner.refreshList();
                owner.updatePlaylistDisplay();
                if (apply_playlist_to_player) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.preparePlaylist();
                }
                Audio83630.updateNowPlaying();
                owner.updateTrackDisplay();
                Audio83630.updateSeekBar();
                // The paused display is restored only while the owner is active.
                if ((owner.audioService != null) && owner.isActive()) {
                    if (owner.audioService.getPlayerState() == PlayerState.Paused) {
                        owner.handlePaused();
                    }
                }
                Audio83630.updateCacheStatus();
            }
        } else if ("com.draralio.king.james.bible.free.Audio83630.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            owner.onPlaylistNotLoaded();
        } else if ("com.draralio.king.james.bible.free.Audio83630.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean apply_playlist_to_player = (owner.audioService != null) && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
            RepeatMode repeat_mode = owner.getRepeatMode();
            PlaylistMode playlist_mode = owner.getPlaylistMode();
            Playlist playlist = Audio83630_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                owner.playlist = playlist;
                owner.playlist.setRepeatMode(repeat_mode);
                owner.playlist.setPlaylistMode(playlist_mode);
                owner.showPlaylist(owner.playlist);
                owner.setupListView(owner.getListView());
                owner.refreshList();
                if (apply_playlist_to_player) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.preparePlaylist();
                }
                Audio83630.updateCacheStatus();
            }
            // Called even when no shared playlist was found, so the owner always leaves its
            // expanding state after an EXPANDED broadcast.
            owner.onExpandFinished();
        } else if ("com.draralio.king.james.bible.free.Audio83630.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.draralio.king.james.bible.free.Audio83630.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status_name = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if (status_name != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(status_name);
                // Only ERROR_EXPANDING ends the owner's expanding state. Other statuses, including
                // CANCELLED_EXPANDING, fall to the default and do nothing.
                switch (status) {
                case ERROR_EXPANDING:
                    owner.onExpandFinished();
                    break;
                default:
                    break;
                }
            }
        }
    }
    
}
