/*
 * Updates Audio83655 from playlist manager broadcasts. On a loaded or expanded playlist it takes
 * the static current playlist, keeps the screen's repeat and playlist modes, rebinds the list and
 * passes the playlist to the audio service. A not-loaded result starts expansion instead, and an
 * expansion error hides the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83655$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio83655 owner;

	public Audio83655$PlaylistManagerReceiver(Audio83655 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before owner.playlist is replaced, so it compares the service's playlist
			// with the old one; it is true when the service has no playlist or the same one.
			boolean audioServiceContainsPlaylist = owner.audioService != null
					&& (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			// The modes are read from the screen before the playlist is swapped, then applied to
			// the new one, so the user's choices survive a reload.
			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode playlistMode = owner.getPlaylistMode();
			Playlist playlist = Audio83655_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);
				owner.setServicePlaylist(owner.playlist);
				owner.bindListAdapter(owner.getListView());
				owner.updateModeIndicators();
				// Only the loaded path saves through the owner; the expanded path does not.
				owner.savePlaylist();
				if (audioServiceContainsPlaylist) {
					owner.audioService.setPlaylist(owner.playlist);
				}
				if (audioServiceContainsPlaylist) {
					owner.audioService.preparePlaylist();
				}
				Audio83655.access$3300();
				owner.refreshControls();
				Audio83655.access$4000();

				if (owner.audioService != null
						&& owner.isPlayingPlaylist()
						&& owner.audioService.getPlayerState() == PlayerState.Paused) {
					owner.startTimeIndicator();
				}
				Audio83655.access$4800();
			}
		}
		else if ("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to expanding the playlist.
			owner.expandPlaylist();
		}
		else if ("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean audioServiceContainsPlaylist = owner.audioService != null
					&& (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode playlistMode = owner.getPlaylistMode();
			Playlist playlist = Audio83655_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);
				owner.setServicePlaylist(owner.playlist);
				owner.bindListAdapter(owner.getListView());
				owner.updateModeIndicators();
				if (audioServiceContainsPlaylist) {
					owner.audioService.setPlaylist(owner.playlist);
				}
				if (audioServiceContainsPlaylist) {
					owner.audioService.preparePlaylist();
				}
				Audio83655.access$4800();
			}
			// The progress is hidden even when no current playlist was found.
			owner.hideRefreshProgress();
		}
		else if ("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// Enum.valueOf throws on an unknown name; among the statuses, only ERROR_EXPANDING
				// leads to any action.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
