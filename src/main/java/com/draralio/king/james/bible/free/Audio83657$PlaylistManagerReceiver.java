/*
 * Reacts to playlist-manager broadcasts for a player screen. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * both take the playlist from Audio83657_PlaylistManager.getLoadedPlaylist, carry the screen's
 * repeat and playlist modes onto it, sync it to the service and redraw the list.
 * PLAYLIST_NOT_LOADED asks the activity to expand instead. An ERROR with status ERROR_EXPANDING
 * hides the refresh progress, as every PLAYLIST_EXPANDED does.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83657$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio83657 activity;

	public Audio83657$PlaylistManagerReceiver(Audio83657 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Stays true when a service exists and either holds no playlist or holds the same one
			// as the activity; a null service gives false. Because of this, the setPlaylist and
			// preparePlaylist calls below only run with a service present. Example: a service
			// holding a different playlist gives false, so that playlist is not replaced.
			boolean newPlaylist = true;
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				newPlaylist = false;
			}
			// Read before activity.playlist is replaced, so the current modes carry over to the
			// loaded playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio83657_PlaylistManager.getLoadedPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIcons();
				// Only the loaded path saves the playlist and updates the seek bar and blinking;
				// the expanded path skips these.
				activity.savePlaylist();
				if (newPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
				Audio83657.access$3300();
				activity.updateSeekBar();
				Audio83657.access$4000();
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					activity.startBlinking();
				}
				Audio83657.access$4800();
			}
		} else if ("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isNewPlaylist = true;
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				isNewPlaylist = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio83657_PlaylistManager.getLoadedPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIcons();
				if (isNewPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
				Audio83657.access$4800();
			}
			// Runs even when no playlist came back, so the progress indicator is hidden after any
			// expansion broadcast.
			activity.hideRefreshProgress();
		} else if ("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String playlistStatus = intent
					.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (playlistStatus != null) {
				// The STATUS text must match a PlaylistStatus name for valueOf; only
				// ERROR_EXPANDING is acted on.
				PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
