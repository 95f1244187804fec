package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83623$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio83623 player;

	public Audio83623$PlaylistManagerReceiver(Audio83623 player) {
		this.player = player;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Flag to determine if we need to update the audio service off the back of a playlist change
			boolean updateAudioServicePlaylist = (player.audioService != null && (player.audioService.getPlaylist() == null || (player.audioService.getPlaylist().isSamePlaylist(player.playlist))));

			// Keep the current repeat and playlist modes
			RepeatMode repeatMode = player.getRepeatMode();
			PlaylistMode mode = player.getPlaylistMode();

			// Get the ref to the current playlist
			Playlist playlist = Audio83623_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				player.playlist = playlist;
				player.playlist.setRepeatMode(repeatMode);
				player.playlist.setPlaylistMode(mode);

				// Set up the activity's Audio Playlist view with this list
				player.syncServicePlaylist(player.playlist);
				player.refreshList(player.getListView());

				// Sync the view to the persisted order of the last run
				player.updateModeIcons();

				// Save the Playlist
				player.savePlaylist();

				// Pass the new playlist to the audio service
				if (updateAudioServicePlaylist) {
					player.audioService.setPlaylist(player.playlist);
					player.audioService.preparePlaylist();
				}

				// Set focus to Now Playing row and scroll to it
				Audio83623.refreshNowPlaying();
				// Show current item at foot of UI
				player.updateSeekBar();
				// Schedule the next Thread
				Audio83623.updateElapsedText();
				if (player.audioService != null && player.isPlayingPlaylist() && player.audioService.getPlayerState() == PlayerState.Paused) {
					player.startBlinking();
				}
				// Start caching for this playlist
				Audio83623.updateElapsedText();
			}

		} else if ("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A stale, missing or unreadable file triggers a rebuild from resources instead.
			player.expandPlaylist();

		} else if ("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Flag to determine if we need to update the audio service off the back of a playlist change
			boolean updateAudioServicePlaylist = (player.audioService != null && (player.audioService.getPlaylist() == null || (player.audioService.getPlaylist().isSamePlaylist(player.playlist))));
			// Keep the current repeat and playlist modes
			RepeatMode repeatMode = player.getRepeatMode();
			PlaylistMode mode = player.getPlaylistMode();

			// Get the ref to the current playlist
			Playlist playlist = Audio83623_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				player.playlist = playlist;
				player.playlist.setRepeatMode(repeatMode);
				player.playlist.setPlaylistMode(mode);

				// Set up the activity's Audio Playlist view with this list
				player.syncServicePlaylist(player.playlist);
				player.refreshList(player.getListView());

				// Sync the view to the persisted order of the last run
				player.updateModeIcons();

				// Pass the new playlist to the audio service
				if (updateAudioServicePlaylist) {
					player.audioService.setPlaylist(player.playlist);
					player.audioService.preparePlaylist();
				}

				// Start caching for this playlist
				Audio83623.updateElapsedText();
			}

			// Runs whether or not a Playlist was found, so the progress indicator always clears
			// after expansion.
			player.hideProgressAction();

		} else if ("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once saved
		} else if ("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			// Get the current status of Playlist operations
			if (status != null) {
				// valueOf throws if the STATUS extra is not a PlaylistStatus name.
				final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				
				// Only expansion errors clear progress; load and save errors leave the UI as it
				// is.
				if (playlistStatus == PlaylistStatus.ERROR_EXPANDING) {
					player.hideProgressAction();
				}
			}
		}
	}
}
