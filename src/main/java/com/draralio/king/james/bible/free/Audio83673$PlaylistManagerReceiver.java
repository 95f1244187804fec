/*
 * Applies playlist manager broadcasts to the Audio83673 screen. After a load or expand, it takes
 * the new playlist from Audio83673_PlaylistManager.getCurrentPlaylist, keeps the screen's repeat
 * and playlist modes on it, and redraws the list. It hands the playlist to the audio service when
 * that service holds no playlist or holds the one being shown. Among error broadcasts, only
 * ERROR_EXPANDING is acted on.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

/**
 * Receives and handles broadcasts from the playlist manager
 */
public class Audio83673$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio83673	service;

	
	public Audio83673$PlaylistManagerReceiver(Audio83673 audioActivity)
	{
		service = audioActivity;
	}

	
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Evaluated before service.playlist is replaced, because afterwards the comparison
			// would be against the new playlist. Example: with a null audioService the result is
			// false and the audio service is left alone, while a service holding no playlist gives
			// true.
			boolean currentPlaylistPlaying = service.audioService != null
					&& (service.audioService.getPlaylist() == null || service.audioService.getPlaylist().isSamePlaylist(
							service.playlist));
			// The modes are read before the swap so that the screen's current settings override
			// those carried by the new playlist.
			RepeatMode repeatMode = service.getRepeatMode();
			PlaylistMode playlistMode = service.getPlaylistMode();
			Playlist newPlaylist = Audio83673_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null)
			{
				service.playlist = newPlaylist;
				service.playlist.setRepeatMode(repeatMode);
				service.playlist.setPlaylistMode(playlistMode);

				service.showPlaylist(service.playlist);

				ListView listView = service.getListView();
				service.setupListView(listView);
				service.updatePlaylistViews();
				service.onPlaylistLoaded();

				if (currentPlaylistPlaying)
				{
					// The audio service is given the playlist before preparePlaylist is called on
					// it.
					service.audioService.setPlaylist(service.playlist);
					service.audioService.preparePlaylist();
				}

				Audio83673.saveTrackFiles();
				service.updateCurrentTrack();
				Audio83673.access$4000();

				// Restores the paused look when the player is paused, since the redraw above may
				// have reset it.
				if (service.audioService != null && service.isServiceBound()
						&& service.audioService.getPlayerState() == PlayerState.Paused)
					service.onPlaybackPaused();

				Audio83673.updateNumCachedFiles();
			}
		}
		else if ("com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			service.onPlaylistNotLoaded();
		}
		else if ("com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Uses the same rule as after a load, again computed before the swap.
			boolean currentPlaylistPlaying = service.audioService != null
					&& (service.audioService.getPlaylist() == null || service.audioService.getPlaylist().isSamePlaylist(
							service.playlist));
			RepeatMode repeatMode = service.getRepeatMode();
			PlaylistMode playlistMode = service.getPlaylistMode();
			Playlist newPlaylist = Audio83673_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null)
			{
				service.playlist = newPlaylist;
				service.playlist.setRepeatMode(repeatMode);
				service.playlist.setPlaylistMode(playlistMode);

				service.showPlaylist(service.playlist);
				ListView listView = service.getListView();
				service.setupListView(listView);
				service.updatePlaylistViews();

				if (currentPlaylistPlaying)
				{
					service.audioService.setPlaylist(service.playlist);
					service.audioService.preparePlaylist();
				}

				Audio83673.updateNumCachedFiles();
			}

			// Called even when no playlist is available, so the screen leaves its expanding state
			// in either case.
			service.onExpandingFinished();
		}
		else if ("com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String stringStatus = intent
					.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");

			if (stringStatus != null)
			{
				// Enum.valueOf throws for an unknown name. Statuses other than ERROR_EXPANDING
				// fall out of the switch without effect.
				PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);

				switch (status)
				{
					case ERROR_EXPANDING:
						service.onExpandingFinished();
						break;
				}
			}
		}
	}
}
