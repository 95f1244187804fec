/*
 * Applies playlist-manager broadcasts to the Audio83653 screen. On LOADED or EXPANDED it takes the
 * manager's static current playlist, reapplies the screen's repeat and playlist modes, refreshes
 * the list and indicators, and hands the playlist to the audio service when that service has none
 * or the same one. NOT_LOADED starts an expansion, and an expansion error hides the progress
 * indicator.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83653$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio83653 owner;

    public Audio83653$PlaylistManagerReceiver(Audio83653 audio) {
        super();
        owner = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.Audio83653.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Checked before owner.playlist is replaced, so the test compares the service's
            // playlist with the previous screen playlist.
            boolean update_audio_svc = owner.audioService != null && (owner.audioService.getPlaylist() == null || 
                        owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
            // The modes are read before the playlist is swapped so the screen's current choices
            // carry over to the loaded playlist.
            RepeatMode repeat_mode = owner.getRepeatMode();
            PlaylistMode playlist_mode = owner.getPlaylistMode();
            Playlist lv_playlist = Audio83653_PlaylistManager.getCurrentPlaylist();
            if (lv_playlist != null) {
                owner.playlist = lv_playlist;
                owner.playlist.setRepeatMode(repeat_mode);
                owner.playlist.setPlaylistMode(playlist_mode);
                Audio83653.syncServicePlaylist(owner, owner.playlist);
                Audio83653.refreshList(owner, owner.getListView());
                Audio83653.updateIndicators(owner);
                // Only the loaded path saves the playlist from the owner; the expanded path does
                // not.
                owner.savePlaylist();
                if (update_audio_svc) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.preparePlaylist();
                }

                Audio83653.isCachingEnabled();
                owner.updateSeekBar();
                Audio83653.isLoggingEnabled();
                // A paused player restarts the ticker, because no new Paused broadcast arrives
                // after a reload.
                if (owner.audioService != null && owner.isPlayingCurrentPlaylist() && 
                        owner.audioService.getPlayerState() == PlayerState.Paused) {
                    Audio83653.startTicker(owner);
                }
                Audio83653.isVerboseLoggingEnabled();
            }
        }
        else if ("com.draralio.king.james.bible.free.Audio83653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A stale, missing or failed load leads to rebuilding the playlist from resources.
            owner.expandPlaylist();
        }
        else if ("com.draralio.king.james.bible.free.Audio83653.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean update_audio_svc = owner.audioService != null && (owner.audioService.getPlaylist() == null || 
                    owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
            RepeatMode repeat_mode = owner.getRepeatMode();
            PlaylistMode playlist_mode = owner.getPlaylistMode();
            Playlist lv_playlist = Audio83653_PlaylistManager.getCurrentPlaylist();
            if (lv_playlist != null) {
                owner.playlist = lv_playlist;
                owner.playlist.setRepeatMode(repeat_mode);
                owner.playlist.setPlaylistMode(playlist_mode);
                Audio83653.syncServicePlaylist(owner, owner.playlist);
                Audio83653.refreshList(owner, owner.getListView());
                Audio83653.updateIndicators(owner);
                if (update_audio_svc) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.preparePlaylist();
                }
                Audio83653.isVerboseLoggingEnabled();
            }
            // The progress indicator is hidden even when no current playlist is available.
            owner.hideProgressIndicator();
        }
        else if ("com.draralio.king.james.bible.free.Audio83653.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.draralio.king.james.bible.free.Audio83653.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stateName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if (stateName != null) {
                // Only ERROR_EXPANDING acts; every other failure status is ignored here.
                PlaylistStatus s = PlaylistStatus.valueOf(stateName);
                switch (s) {
                    case ERROR_EXPANDING: owner.hideProgressIndicator(); break;
                }
            }
        }
    }

}
