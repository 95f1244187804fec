package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// This class receives broadcast events from the playlist manager service.
	public class Audio83636$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio83636 activity;

		public Audio83636$PlaylistManagerReceiver(Audio83636 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// True when there is no player, or the player holds a different playlist. If
				// player is null, though, the setPlaylist call below throws.
				boolean forceUpdate = (activity.player == null || (activity.player.getPlaylist() != null && !activity.player
						.getPlaylist().matches(activity.playlist)));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist playlist;

				/* Get the loaded playlist to display. */
				playlist = Audio83636_PlaylistManager.getCurrentPlaylist();

				if (playlist != null) {
					activity.playlist = playlist;
					// The activity's current repeat and playlist modes take precedence over those
					// stored with the loaded playlist.
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					Audio83636.access$3800(activity, activity.playlist);
					Audio83636.access$3100(activity, activity.getListView());
					Audio83636.access$7100(activity);

					activity.onPlaylistLoaded();

					if (forceUpdate) {
						activity.player.setPlaylist(activity.playlist);
						activity.player.reset();
					}

					Audio83636.access$3300();
					activity.refreshDisplay();

					Audio83636.access$4000();

					if (activity.player != null) {
						if (activity.isActivityVisible() && activity.player.getState() == AudioPlayerState.Paused) {
							Audio83636.access$6800(activity);
						}
					}

					Audio83636.access$4800();
				}
			} else if ("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.onPlaylistNotLoaded();
			} else if ("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean forceUpdate = (activity.player == null || (activity.player.getPlaylist() != null && !activity.player
						.getPlaylist().matches(activity.playlist)));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist playlist;

				/* Get the expanded playlist to display. */
				playlist = Audio83636_PlaylistManager.getCurrentPlaylist();

				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					Audio83636.access$3800(activity, activity.playlist);
					Audio83636.access$3100(activity, activity.getListView());
					Audio83636.access$7100(activity);

					if (forceUpdate) {
						activity.player.setPlaylist(activity.playlist);
						activity.player.reset();
					}

					Audio83636.access$4800();
				}

				// Called even when no playlist is available, so the caller always gets an
				// end-of-expanding signal.
				activity.onExpandingFinished();
			} else if ("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");

				if (status != null) {
					// valueOf throws on a status name that is unknown.
					PlaylistStatus st = PlaylistStatus.valueOf(status);

					switch (st) {
					// Only ERROR_EXPANDING is acted on; this ends the expanding state just as a
					// successful expand does.
					case ERROR_EXPANDING: {
						activity.onExpandingFinished();
						break;
					}
					}
				}
			}
		}
	}
