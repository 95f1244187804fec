package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83672$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio83672 player;

	public Audio83672$PlaylistManagerReceiver(Audio83672 player)
	{
		this.player = player;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if ("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Hand the new playlist to the service only if it has none or still has the displayed one
			boolean updateService = (player.service != null && (player.service.getPlaylist() == null || player.service.getPlaylist().isSamePlaylist(player.playlist)));
			// Preserve shuffle / repeat mode
			RepeatMode repeatMode = player.getRepeatMode();
			PlaylistMode shuffleMode = player.getShuffleMode();
			// Set playlist from manager
			Playlist playlist = Audio83672_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				player.playlist = playlist;
				// The same instance is held statically by the manager, so setting the modes also
				// changes the manager's copy.
				player.playlist.setRepeatMode(repeatMode);
				player.playlist.setPlaylistMode(shuffleMode);

				// Redisplay list view
				Audio83672.setServicePlaylist(player, player.playlist);
				player.updateListView(player.getListView());
				Audio83672.updateModeIcons(player);
				player.savePlaylist();

				// Update the player with the new playlist
				if (updateService)
				{
					player.service.setPlaylist(player.playlist);
					player.service.preparePlaylist();
				}
				Audio83672.access$3300();
				player.updateSeekBar();
				Audio83672.access$4000();
				// If the player was paused..
				if (player.service != null && player.isPlayingPlaylist() && (player.service.getPlayerState() == PlayerState.Paused))
				{
					Audio83672.startProgressTicker(player);
				}

				Audio83672.access$4800();
			}
		}
		else if ("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			player.expandPlaylist();
		}
		else if ("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Hand the new playlist to the service only if it has none or still has the displayed one
			boolean updateService = (player.service != null && (player.service.getPlaylist() == null || player.service.getPlaylist().isSamePlaylist(player.playlist)));
			// Preserve shuffle / repeat mode
			RepeatMode repeatMode = player.getRepeatMode();
			PlaylistMode shuffleMode = player.getShuffleMode();
			// Set playlist from manager
			Playlist playlist = Audio83672_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				player.playlist = playlist;
				player.playlist.setRepeatMode(repeatMode);
				player.playlist.setPlaylistMode(shuffleMode);

				Audio83672.setServicePlaylist(player, player.playlist);
				player.updateListView(player.getListView());
				Audio83672.updateModeIcons(player);

				if (updateService)
				{
					player.service.setPlaylist(player.playlist);
					player.service.preparePlaylist();
				}

				Audio83672.access$4800();
			}
			// Runs even when no playlist is present, so the expansion UI always finishes.
			player.hideRefreshProgress();
		}
		else if ("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once a playlist is saved
		}
		else if ("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.ERROR".equals(action))
		{
			final String status = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (status  != null)
			{
				// valueOf throws on a status name PlaylistStatus does not know.
				PlaylistStatus statusType = PlaylistStatus.valueOf(status);
				switch (statusType)
				{
				case ERROR_EXPANDING:
					// Only expansion errors need handling here, to end the expansion UI; other
					// errors are ignored.
					player.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
