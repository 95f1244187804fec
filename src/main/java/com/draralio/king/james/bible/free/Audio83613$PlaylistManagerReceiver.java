/*
 * Reacts to playlist manager broadcasts. On a load or an expansion it adopts the manager's shared
 * playlist, keeps the screen's repeat and shuffle modes, refreshes the list and controls, and
 * hands the playlist to the audio service when that service holds no playlist or the same one. A
 * not-loaded result asks the owner to expand the playlist, and an expansion error hides the
 * refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83613$PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio83613 owner;

		public Audio83613$PlaylistManagerReceiver(Audio83613 owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean keepPlaying = false;
				// Computed before owner.playlist is replaced, so the comparison is against the
				// playlist the screen had before.
				if ((owner.audioService != null) &&
						((owner.audioService.getPlaylist() == null) || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist))) {
					keepPlaying = true;
				}
				// Read before the swap so the user's current repeat and shuffle choices carry over
				// to the new playlist.
				RepeatMode playlistRepeat = owner.getRepeatMode();
				PlaylistMode playlistShuffle = owner.getPlaylistMode();
				Playlist activityActivity = Audio83613_PlaylistManager.getCurrentPlaylist();
				if (activityActivity != null) {
					owner.playlist = activityActivity;
					owner.playlist.setRepeatMode(playlistRepeat);
					owner.playlist.setPlaylistMode(playlistShuffle);
					owner.setPlaylistFromService(owner.playlist);
					owner.restoreListState(owner.getListView());
					owner.updateModeIndicators();
					// Only the loaded branch saves through the owner; the expanded branch does
					// not.
					owner.savePlaylist();
					if (keepPlaying) {
						owner.audioService.setPlaylist(owner.playlist);
						owner.audioService.preparePlaylist();
					}
					Audio83613.updateButtons();
					owner.updatePlaybackUi();
					Audio83613.updateProgress();
					if ((owner.audioService != null) && owner.isPlayingThisPlaylist()) {
						if (owner.audioService.getPlayerState() == PlayerState.Paused) {
							owner.startTimeBlink();
						}
					}
					Audio83613.updateCacheState();
				}
			} else if ("com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A stale, missing or otherwise unloaded playlist triggers an expansion from
				// resources.
				owner.expandPlaylist();
			} else if ("com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean keepPlaying = false;
				if ((owner.audioService != null) &&
						((owner.audioService.getPlaylist() == null) || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist))) {
					keepPlaying = true;
				}
				RepeatMode playlistRepeat = owner.getRepeatMode();
				PlaylistMode playlistShuffle = owner.getPlaylistMode();
				Playlist activityActivity = Audio83613_PlaylistManager.getCurrentPlaylist();
				if (activityActivity != null) {
					owner.playlist = activityActivity;
					owner.playlist.setRepeatMode(playlistRepeat);
					owner.playlist.setPlaylistMode(playlistShuffle);
					owner.setPlaylistFromService(owner.playlist);
					owner.restoreListState(owner.getListView());
					owner.updateModeIndicators();
					if (keepPlaying) {
						owner.audioService.setPlaylist(owner.playlist);
						owner.audioService.preparePlaylist();
					}
					Audio83613.updateCacheState();
				}
				// Hidden even when no shared playlist exists, so the indicator does not stay
				// visible.
				owner.hideRefreshProgress();
			} else if ("com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do.
			} else if ("com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusStr = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					// valueOf throws if the status is not a PlaylistStatus name; only
					// ERROR_EXPANDING changes the UI.
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch (status) {
					case ERROR_EXPANDING:
						owner.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}

	}
