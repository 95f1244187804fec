/*
 * Applies playlist-manager broadcasts to an Audio83636 screen. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the static Audio83636_PlaylistManager.getCurrentPlaylist(), puts the
 * screen's current repeat and playlist modes on it, shows it, and passes it to the audio service.
 * Playback is re-prepared when the service held another playlist. PLAYLIST_NOT_LOADED falls back
 * to expanding, and an ERROR with ERROR_EXPANDING status hides the refresh progress.
 */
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
				// player is null, the service update below is skipped.
				boolean forceUpdate = (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService
						.getPlaylist().isSamePlaylist(activity.playlist)));
				// Modes are read before activity.playlist is replaced, so the screen's current
				// settings carry over to the newly loaded list.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist playlist;

				/* Get the loaded playlist to display. */
				playlist = Audio83636_PlaylistManager.getCurrentPlaylist();

				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.updateServicePlaylist(activity.playlist);
					activity.restoreListPosition(activity.getListView());
					activity.updateModeIndicators();

					// Only the loaded path saves here; the expanded path below does not.
					activity.savePlaylist();

					// forceUpdate was computed against the previous activity.playlist, before the
					// replacement above.
					if (forceUpdate && activity.audioService != null) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.preparePlaylist();
					}

					Audio83636.access$3300();
					activity.updatePlaybackUi();

					Audio83636.access$4000();

					if (activity.audioService != null) {
						if (activity.isServicePlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
							activity.startTimeBlink();
						}
					}

					Audio83636.access$4800();
				}
			} else if ("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A stale, missing or unreadable save leads to rebuilding the playlist by
				// expansion.
				activity.expandPlaylist();
			} else if ("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean forceUpdate = (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService
						.getPlaylist().isSamePlaylist(activity.playlist)));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist playlist;

				/* Get the expanded playlist to display. */
				playlist = Audio83636_PlaylistManager.getCurrentPlaylist();

				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.updateServicePlaylist(activity.playlist);
					activity.restoreListPosition(activity.getListView());
					activity.updateModeIndicators();

					if (forceUpdate && activity.audioService != null) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.preparePlaylist();
					}

					Audio83636.access$4800();
				}

				// Hidden even when no current playlist was available.
				activity.hideRefreshProgress();
			} else if ("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");

				if (status != null) {
					// valueOf throws for a status text that is not a PlaylistStatus name; only
					// ERROR_EXPANDING is acted on, and other error statuses are ignored.
					PlaylistStatus st = PlaylistStatus.valueOf(status);

					switch (st) {
					case ERROR_EXPANDING: {
						activity.hideRefreshProgress();
						break;
					}
					}
				}
			}
		}
	}
