/*
 * Applies the playlist manager's results to the owning activity. A loaded or expanded playlist
 * replaces the owner's playlist but keeps the repeat and playlist modes the user had chosen, then
 * refreshes the widget, buttons and track list. It is also handed to the audio service when that
 * service was idle or on the same playlist. A failed load starts an expansion instead, and an
 * expansion error ends the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Broadcast receiver that listens to the playlist manager.
 */
public class Audio83677$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio83677 owner;
	
	public Audio83677$PlaylistManagerReceiver(Audio83677 owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.Audio83677.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True when the service has no playlist or holds the same one as the owner. Only then
			// is the new playlist passed to the service, so a different playlist that is playing
			// is not interrupted.
			boolean playlistWasPlaying = false;
			if (owner.audioService != null) {
				playlistWasPlaying = ( (owner.audioService.getPlaylist() == null) || 
						(owner.audioService.getPlaylist().isSamePlaylist(owner.playlist)) );
			}
			// Read before owner.playlist is replaced, so the user's choices carry over to the new
			// playlist.
			RepeatMode savedRepeatMode = owner.getRepeatMode();
			PlaylistMode savedPlaylistMode = owner.getPlaylistMode();
			Playlist currentPlaylist = Audio83677_PlaylistManager.getLoadedPlaylist();
			if (currentPlaylist != null) {
				owner.playlist = currentPlaylist;
				owner.playlist.setRepeatMode(savedRepeatMode);
				owner.playlist.setPlaylistMode(savedPlaylistMode);
				Audio83677.updateWidget(owner, owner.playlist);
				Audio83677.initPlayerButtons(owner, owner.getListView());
				Audio83677.updateRepeatPlaylistModes(owner);
				// Only the load path saves through the owner. The expanded path below does not.
				owner.savePlaylist();
				if (playlistWasPlaying) {
					// audioService is non-null here, because playlistWasPlaying can only be true
					// when it is.
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.preparePlaylist();
				}					
				Audio83677.startSeekBarRefresh();
				owner.updateSeekBar();
				Audio83677.dismissRefreshProgress();
				if ( (owner.audioService != null) && owner.isPlayingPlaylist() && (owner.audioService.getPlayerState() == PlayerState.Paused) ) {
					Audio83677.showPausedState(owner);
				}
				Audio83677.updateTrackListAdapter();
			}			

		} else if ("com.draralio.king.james.bible.free.Audio83677.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// the cached playlist could not be loaded, expand the playlist instead
			owner.expandPlaylist();
		} else if ("com.draralio.king.james.bible.free.Audio83677.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistWasPlaying = false;
			if (owner.audioService != null) {
				playlistWasPlaying = ( (owner.audioService.getPlaylist() == null) || 
						(owner.audioService.getPlaylist().isSamePlaylist(owner.playlist)) );
			}
			RepeatMode savedRepeatMode = owner.getRepeatMode();
			PlaylistMode savedPlaylistMode = owner.getPlaylistMode();
			Playlist currentPlaylist = Audio83677_PlaylistManager.getLoadedPlaylist();
			if (currentPlaylist != null) {
				owner.playlist = currentPlaylist;
				owner.playlist.setRepeatMode(savedRepeatMode);
				owner.playlist.setPlaylistMode(savedPlaylistMode);
				Audio83677.updateWidget(owner, owner.playlist);
				Audio83677.initPlayerButtons(owner, owner.getListView());
				Audio83677.updateRepeatPlaylistModes(owner);
				if (playlistWasPlaying) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.preparePlaylist();
				}					
				Audio83677.updateTrackListAdapter();
			}
			// Runs even when no playlist is available, so the refresh progress always ends after
			// an expansion.
			owner.hideRefreshProgress(); // end refresh progress
		} else if ("com.draralio.king.james.bible.free.Audio83677.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.draralio.king.james.bible.free.Audio83677.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING
				// changes the UI.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					owner.hideRefreshProgress(); // end refresh progress
					break;
				default:
					break;
				}		
			}
		}
		
	}

}
