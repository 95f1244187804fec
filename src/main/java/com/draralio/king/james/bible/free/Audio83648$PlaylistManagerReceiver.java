/*
 * Adopts the playlist from Audio83648_PlaylistManager.getCurrentPlaylist into the activity when a
 * LOADED or EXPANDED action arrives. Both paths copy the activity's current repeat and playlist
 * modes onto the new playlist and refresh the list and selection. They re-point the audio service
 * only if it had no playlist or held the same one. LOADED also saves the playlist and refreshes
 * the playback UI; NOT_LOADED starts an expansion, and ERROR hides the refresh progress only for
 * ERROR_EXPANDING.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83648$PlaylistManagerReceiver extends BroadcastReceiver {
 
	final Audio83648 activity;
 
	public Audio83648$PlaylistManagerReceiver(Audio83648 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        RepeatMode newRepeatMode;
        PlaylistMode newPlaylistMode;
        
        String action = intent.getAction();
        if ("com.draralio.king.james.bible.free.Audio83648.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so the service's playlist is compared
            // with the old one; a service playing some other playlist is left alone.
            boolean updateService = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null
                    || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));

            // Use current settings as default...
            newRepeatMode = this.activity.getRepeatMode();
            newPlaylistMode = this.activity.getPlaylistMode();

            // Adopt the loaded Playlist and apply the current settings to it.
            Playlist loadedPlaylist = Audio83648_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(newRepeatMode);
                this.activity.playlist.setPlaylistMode(newPlaylistMode);
                this.activity.updateChapterListForView(this.activity.playlist);
                this.activity.getSelectedListItem(this.activity.getListView());
                this.activity.scrollToSelectedTrack();
                
                // The adopted playlist, now carrying the current modes, is saved through the
                // activity.
                this.activity.savePlaylist();
    
				if (updateService) {
					// Update loaded reference in AudioPlayerService to 'this.activity.playlist'
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.preparePlaylist();
				}
    
                // Update UI
				Audio83648.clearRefreshingPlaylist();
				this.activity.updatePlaybackUi();
				Audio83648.refreshSeekBar();
                
                // Update either the player state or the player UI
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getPlayerState() == PlayerState.Paused) {
                    this.activity.setupAnimationTimer();
                }
                
				Audio83648.updateRefreshMenuItem();

            }
        }
        else if ("com.draralio.king.james.bible.free.Audio83648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A stale, missing or unreadable file is rebuilt from resources by asking the activity
            // to expand.
            this.activity.expandPlaylist();
        }
        else if ("com.draralio.king.james.bible.free.Audio83648.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            
        	boolean updateService = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null
                    || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));

            // Use current settings as default...
            newRepeatMode = this.activity.getRepeatMode();
            newPlaylistMode = this.activity.getPlaylistMode();

            // Adopt the expanded Playlist and apply the current settings to it.
            Playlist expandedPlaylist = Audio83648_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(newRepeatMode);
                this.activity.playlist.setPlaylistMode(newPlaylistMode);
                this.activity.updateChapterListForView(this.activity.playlist);
                this.activity.getSelectedListItem(this.activity.getListView());
                this.activity.scrollToSelectedTrack();
                
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.preparePlaylist();
                }
    
				Audio83648.updateRefreshMenuItem();

            }
        	
            // The refresh progress is hidden even when no expanded playlist was found.
            this.activity.hideRefreshProgress();
        }
        else if ("com.draralio.king.james.bible.free.Audio83648.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        }
        else if ("com.draralio.king.james.bible.free.Audio83648.PlaylistManager.broadcast.ERROR".equals(action)) {
            // This key string equals the service's EXTRA_STATUS, whose value is a PlaylistStatus
            // name.
            String playlistManagerStatusKey = 
                    intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");

            if (playlistManagerStatusKey != null) {
                PlaylistStatus playlistManagerStatus = 
                        PlaylistStatus.valueOf(playlistManagerStatusKey);
                
                switch (playlistManagerStatus) {
                case ERROR_EXPANDING:
                    this.activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

}
