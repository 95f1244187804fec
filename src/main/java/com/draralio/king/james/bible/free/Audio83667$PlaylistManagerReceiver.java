/*
 * Reacts to playlist-manager broadcasts on behalf of the Audio83667 instance it holds. LOADED and
 * EXPANDED take the playlist from Audio83667_PlaylistManager.getCurrentPlaylist, because the
 * intent carries none. Each installs it on the activity with the activity's current modes and
 * refreshes the list and indicators. LOADED also saves it and refreshes the seek bar. NOT_LOADED
 * starts an expansion, and an ERROR carrying ERROR_EXPANDING hides the progress indicator.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83667$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio83667 audioActivity;

    public Audio83667$PlaylistManagerReceiver(Audio83667 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // the service only takes the new playlist if it has none or the same one
            boolean updateService = audioActivity.audioService != null && (audioActivity.audioService.getPlaylist() == null || audioActivity.audioService.getPlaylist().isSamePlaylist(audioActivity.playlist));
            // Like updateService, the modes are captured before the playlist is replaced. The new
            // playlist therefore gets the user's current repeat and playlist modes, and
            // updateService compares against the previous playlist.
            RepeatMode checkRepeatMode = audioActivity.getRepeatMode();
            PlaylistMode checkPlaylistMode = audioActivity.getPlaylistMode();
            Playlist loadedPlaylist = Audio83667_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                audioActivity.playlist = loadedPlaylist;
                audioActivity.playlist.setRepeatMode(checkRepeatMode);
                audioActivity.playlist.setPlaylistMode(checkPlaylistMode);
                audioActivity.updateServicePlaylist(audioActivity.playlist);
                audioActivity.refreshList(audioActivity.getListView());
                audioActivity.updateModeIndicators();
                audioActivity.savePlaylist();
                if (updateService) {
                    audioActivity.audioService.setPlaylist(audioActivity.playlist);
                    audioActivity.audioService.preparePlaylist();
                }
                Audio83667.access$3300();
                audioActivity.updateSeekBar();
                Audio83667.access$4000();
                // After a reload, blinking restarts if the service is paused.
                if (audioActivity.audioService != null && audioActivity.isPlaylistActive() && audioActivity.audioService.getPlayerState() == PlayerState.Paused) {
                    audioActivity.startBlinking();
                }
                Audio83667.access$4800();
            }
        }
        else if ("com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // The fallback when no usable stored playlist came back: it asks the activity to
            // expand one.
            audioActivity.expandPlaylist();
        }
        else if ("com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as LOADED, except for the save and the seek-bar and blink refresh.
            // Progress is hidden even when no playlist was found.
            boolean updateService = audioActivity.audioService != null && (audioActivity.audioService.getPlaylist() == null || audioActivity.audioService.getPlaylist().isSamePlaylist(audioActivity.playlist));
            RepeatMode checkRepeatMode = audioActivity.getRepeatMode();
            PlaylistMode checkPlaylistMode = audioActivity.getPlaylistMode();
            Playlist loadedPlaylist = Audio83667_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                audioActivity.playlist = loadedPlaylist;
                audioActivity.playlist.setRepeatMode(checkRepeatMode);
                audioActivity.playlist.setPlaylistMode(checkPlaylistMode);
                audioActivity.updateServicePlaylist(audioActivity.playlist);
                audioActivity.refreshList(audioActivity.getListView());
                audioActivity.updateModeIndicators();
                if (updateService) {
                    audioActivity.audioService.setPlaylist(audioActivity.playlist);
                    audioActivity.audioService.preparePlaylist();
                }
                Audio83667.access$4800();
            }
            audioActivity.hideProgressAction();
        }
        else if ("com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatus = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if (playlistStatus != null) {
                // An unknown name makes valueOf throw. Only ERROR_EXPANDING is acted on, and other
                // statuses are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
                switch (status) {
                    case ERROR_EXPANDING:
                        audioActivity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
