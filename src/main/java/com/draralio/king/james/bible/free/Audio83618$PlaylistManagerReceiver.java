package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives state change broadcasts from the playlist manager service.
 */
public class Audio83618$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio83618 player;
	
	/**
	 * Constructs a new {@code PlaylistManagerReceiver}.
	 * @param activity the parent activity
	 */
	public Audio83618$PlaylistManagerReceiver(Audio83618 activity) {
		this.player = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// It's safe to reset the playlist
			boolean resetPlayerPlaylist = (
					player.playerService != null
					&& (player.playerService.getPlaylist() == null
					|| player.playerService.getPlaylist().isSamePlaylist(player.playlist))
					);
			// Store the repeat and playlist modes to be set later
			RepeatMode repeatMode = player.getRepeatMode();
			PlaylistMode playlistMode = player.getPlaylistMode();
			// Replace the existing playlist with the new one
			Playlist playlist = Audio83618_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				player.playlist = playlist;
				// Set the saved repeat mode and playlist mode
				player.playlist.setRepeatMode(repeatMode);
				player.playlist.setPlaylistMode(playlistMode);
				// Set the playlist in the adapter
				player.setAdapterPlaylist(player.playlist);
				player.initListView(player.getListView());
				player.updateHeader();
				player.onPlaylistLoaded();
				/*
				 * Now that the playlist is changed, the player service needs
				 * to be notified.
				 */
				if (resetPlayerPlaylist) {
					player.playerService.setPlaylist(player.playlist);
					player.playerService.preparePlaylist();
				}
				Audio83618.startProgressTimer();
				player.updateControls();
				Audio83618.syncPlaybackState();
				if (player.playerService != null && player.isPlayerVisible()
						&& player.playerService.getPlayerState() == PlayerState.Paused) {
					player.showPausedState();
				}
				Audio83618.getSavedTrackIndex();
			}
		} else if ("com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded, whether stale, missing or unreadable, is
			// rebuilt by expansion.
			player.expandPlaylist();
		} else if ("com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// It's safe to reset the playlist
			boolean resetPlayerPlaylist = (
					player.playerService != null
					&& (player.playerService.getPlaylist() == null
					|| player.playerService.getPlaylist().isSamePlaylist(player.playlist))
					);
			// Store the repeat and playlist modes to be set later
			RepeatMode repeatMode = player.getRepeatMode();
			PlaylistMode playlistMode = player.getPlaylistMode();
			// Replace the existing playlist with the new one
			Playlist playlist = Audio83618_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				player.playlist = playlist;
				// Set the saved repeat mode and playlist mode
				player.playlist.setRepeatMode(repeatMode);
				player.playlist.setPlaylistMode(playlistMode);
				// Set the playlist in the adapter
				player.setAdapterPlaylist(player.playlist);
				player.initListView(player.getListView());
				player.updateHeader();
				/*
				 * Now that the playlist is changed, the player service needs
				 * to be notified.
				 */
				if (resetPlayerPlaylist) {
					player.playerService.setPlaylist(player.playlist);
					player.playerService.preparePlaylist();
				}
				Audio83618.getSavedTrackIndex();
			}
			// Called even when no playlist is available, so the expansion in progress always ends.
			player.onExpandFinished();
		} else if ("com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws if the status text is not a PlaylistStatus name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
				// Only an expand error ends the expansion here; other errors are not shown.
				case ERROR_EXPANDING:
					player.onExpandFinished();
					break;
				default:
					break;
				}
			}
		}
	}
}
