package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the PlaylistManager broadcasts; it uses the static current playlist because the
 * broadcasts carry only names and IDs.
 */
public class Audio83671$PlaylistManagerReceiver extends BroadcastReceiver {
	
	// Our controlling object:
	final Audio83671 owner;
	
	public Audio83671$PlaylistManagerReceiver(Audio83671 owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Do we have to set the new playlist to the AudioService afterwards?:
			boolean needToSetTheNewPlaylistToTheService = !(owner.audioService == null || (owner.audioService.getPlaylist() != null && !owner.audioService.getPlaylist().isSamePlaylist(owner.playlist)));
			
			// Save the existing playlist modes:
			RepeatMode repeatMode = owner.getRepeatMode();
			// The modes are read before the playlist is replaced, so the user's choices carry over
			// to the new object.
			PlaylistMode playlistMode = owner.getPlaylistMode();
			
			// Try to get the currently loaded Playlist object from the PlaylistManager:
			Playlist p = Audio83671_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				owner.playlist = p;
				
				// Restore the playlist modes into the new Playlist:
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);
				
				owner.syncServicePlaylist(owner.playlist);
				
				// Show the loaded playlist in a ListView:
				owner.updateListView(owner.getListView());
				
				owner.updateModeIcons();
				
				// Save the playlist state:
				owner.savePlaylistState();
				
				if (needToSetTheNewPlaylistToTheService) {
					// Give the new playlist to the service:
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.preparePlaylist();
				}
				
				Audio83671.access$3300();
				
				//Updates the SeekBar:
				owner.updateSeekBar();
				Audio83671.access$4000();
				
				// Update the controls if this playlist's player is paused: 
				if (owner.audioService != null && owner.isPlayingThisPlaylist() && owner.audioService.getPlayerState() == PlayerState.Paused) {
					owner.startProgressTicker();
				}
				
				Audio83671.access$4800();

			} // p != null

		} else if ("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist file could not be loaded, so expand the playlist into memory:
			owner.expandPlaylist();

		} else if ("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Do we have to set the new playlist to the AudioService afterwards?:
			boolean needToSetTheNewPlaylistToTheService = !(owner.audioService == null || (owner.audioService.getPlaylist() != null && !owner.audioService.getPlaylist().isSamePlaylist(owner.playlist)));
			
			// Save the existing playlist modes:
			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode playlistMode = owner.getPlaylistMode();
			
			// Try to get the newly loaded/expanded playlist from the PlaylistManager:
			Playlist p = Audio83671_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				owner.playlist = p;
				
				// Restore the playlist modes into the new Playlist:
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);
				
				owner.syncServicePlaylist(owner.playlist);
				
				// Show the expanded playlist in a ListView:
				owner.updateListView(owner.getListView());
				
				owner.updateModeIcons();
				
				if (needToSetTheNewPlaylistToTheService) {
					// Give the new playlist to the service:
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.preparePlaylist();
				}
				
				Audio83671.access$4800();

			} // p != null
			
			// Remove the progress indicator from the action bar:
			owner.hideRefreshIndicator();
			
		} else if ("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		
		} else if ("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws if the name is not a PlaylistStatus constant.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					// Remove the progress indicator from the action bar:
					owner.hideRefreshIndicator();
					break;
					
				default:
					break;
				}
			}
		}
	
	}
		
}
