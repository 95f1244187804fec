package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver receives broadcasts from the PlaylistManager service
 * about Playlist status changes.
 * 
 * Message types include:
 * 
 * PLAYLIST_LOADED:
 * Message: Playlist has been loaded from a saved file
 * Update GUI with the playlist
 * 
 * PLAYLIST_NOT_LOADED:
 * Message: Playlist could not be loaded
 * 
 * PLAYLIST_EXPANDED:
 * Message: Playlist has been expanded from resources
 * Update GUI with the playlist
 * 
 * PLAYLIST_SAVED:
 * Message: Playlist has been saved to a file
 * 
 * ERROR:
 * Message: Playlist has experienced an error saving, loading, or expanding
 */
public class Audio83615$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio83615 audio;

	// Custom Receiver class for processing playlist state transitions
	public Audio83615$PlaylistManagerReceiver(Audio83615 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		boolean initializePlayer = true;


		final String action = intent.getAction();


		//
		// Load playlist
		//

		if ("com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {


			// Only hand the playlist to a player that plays the same playlist
			if (audio.player == null || audio.player.getPlaylist() != null &&
				!audio.player.getPlaylist().isSamePlaylist(audio.playlist)) {

				initializePlayer = false;
			}


			// Read before audio.playlist is replaced so the user's modes carry over to the loaded
			// playlist.
			final RepeatMode repeatMode = audio.getRepeatMode();

			final PlaylistMode playlistMode = audio.getPlaylistMode();

			Playlist playlist = Audio83615_PlaylistManager.getCurrentPlaylist();


			if (playlist != null) {


				audio.playlist = playlist;


				// Restore user preference settings
				audio.playlist.setRepeatMode(repeatMode);

				audio.playlist.setPlaylistMode(playlistMode);


				audio.showPlaylist(audio.playlist);


				audio.refreshListView(audio.getListView());


				audio.updateOptionsMenu();

				audio.updateEmptyViews();


				if (initializePlayer) {

					// Set playlist, and restore player state
					audio.player.setPlaylist(audio.playlist);

					audio.player.preparePlaylist();
				}


				// Update the screen about the player
				Audio83615.updatePlayerState();

				audio.updateNowPlayingText();

				Audio83615.updateSeekBarUI();


				// Restores the paused display once the player state has been restored.
				if (audio.player != null && audio.isActive() &&
					audio.player.getPlayerState() == PlayerState.Paused) {

					audio.onMediaPaused();
				}


				// Update Tracks
				Audio83615.updateTracksUI();
			}
			
		}



		//
		// Could not load playlist file
		//

		else if ("com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			// Set GUI to "no Playlist"
			audio.showNoPlaylist();
		}



		//
		// Playlist expanded
		//

		else if ("com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {


			// Only hand the playlist to a player that plays the same playlist
			if (audio.player == null || audio.player.getPlaylist() != null &&
				!audio.player.getPlaylist().isSamePlaylist(audio.playlist)) {

				initializePlayer = false;
			}


			// Same mode carry-over as for a loaded playlist.
			final RepeatMode repeatMode = audio.getRepeatMode();

			final PlaylistMode playlistMode = audio.getPlaylistMode();

			Playlist playlist = Audio83615_PlaylistManager.getCurrentPlaylist();


			if (playlist != null) {


				audio.playlist = playlist;


				// Restore user preference settings
				audio.playlist.setRepeatMode(repeatMode);


				audio.playlist.setPlaylistMode(playlistMode);

				
				audio.showPlaylist(audio.playlist);


				audio.refreshListView(audio.getListView());


				audio.updateOptionsMenu();


				if (initializePlayer) {

					// Set playlist, and restore player state
					audio.player.setPlaylist(audio.playlist);


					audio.player.preparePlaylist();
				}

				// Update Tracks
				Audio83615.updateTracksUI();
			}


			// Update pop-up directory browser dialog
			audio.updateDirectoryDialog();
		}


		
		//
		// Save success
		//

		else if ("com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			// Nothing to do
		}



		//
		// Error
		//

		else if ("com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.ERROR".equals(action)) {


			// Extract status and update GUI appropriately
			String serviceStatusString = intent.getStringExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");


			if (serviceStatusString != null) {


				// Throws if the status string does not name a PlaylistStatus constant.
				PlaylistStatus serviceStatus = PlaylistStatus.
					valueOf(serviceStatusString);


				switch (serviceStatus) {


				case ERROR_EXPANDING:

					// Update pop-up directory browser dialog
					audio.updateDirectoryDialog();
					break;
				default:
					break;
				}
			}
		}
	}
}
