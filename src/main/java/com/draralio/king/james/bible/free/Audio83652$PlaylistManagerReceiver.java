/*
 * Reacts to playlist-manager broadcasts for the activity. On a loaded or expanded playlist it
 * takes the static current playlist, keeps the activity's repeat and playlist modes, installs it,
 * and hands it to the player service when that service had no playlist or the same one. A
 * not-loaded result starts an expansion, and an ERROR carrying ERROR_EXPANDING hides the refresh
 * progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83652$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio83652 activity;

    public Audio83652$PlaylistManagerReceiver(Audio83652 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the previous one.
            boolean preserveStatus
            = activity.playerService != null
            && (activity.playerService.getPlaylist() == null || activity.playerService.getPlaylist().isSamePlaylist(activity.playlist));
            // Both modes are read before the swap so the user's choices carry over to the new
            // playlist.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio83652_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.playlistLoaded(activity.playlist);
                activity.setShuffleButton(activity.getListView());
                activity.onPlaylistLoaded();
                // Only this loaded path calls the activity's savePlaylist; the expanded path does
                // not.
                activity.savePlaylist();
                if(preserveStatus) {
                   activity.playerService.setPlaylist(activity.playlist);
                   activity.playerService.preparePlaylist();
                }
                Audio83652.updateMainPlayerControl();
                activity.updateSeekBar();
                Audio83652.updatePlaybackState();
                // A service that is paused on this playlist gets the paused handling again after
                // the refresh.
                if (activity.playerService != null
                        && activity.isPlayingPlaylist()
                        && activity.playerService.getPlayerState()
                        == PlayerState.Paused) {
                    activity.onPlaybackPaused();
                }
                Audio83652.downloadTrackFiles();
            }
        } else if ("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No playlist has been found
            activity.expandPlaylist();
        } else if ("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean preserveStatus
            = activity.playerService != null
            && (activity.playerService.getPlaylist() == null || activity.playerService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio83652_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.playlistLoaded(activity.playlist);
                activity.setShuffleButton(activity.getListView());
                activity.onPlaylistLoaded();
                if(preserveStatus) {
                    activity.playerService.setPlaylist(activity.playlist);
                    activity.playerService.preparePlaylist();
                }
                Audio83652.downloadTrackFiles();
            }
            // Runs even when no current playlist was found, so the progress indicator is always
            // hidden after an expand.
            activity.hideRefreshProgress();
        } else if ("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
        } else if ("com.draralio.king.james.bible.free.Audio83652.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status extra skips handling, and any status other than ERROR_EXPANDING is
            // ignored.
            String status = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if(status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch(playlistStatus) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
