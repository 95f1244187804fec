/*
 * Handles playlist-manager broadcasts for an Audio83662 screen. On a loaded or expanded result it
 * takes the playlist from Audio83662_PlaylistManager.getCurrentPlaylist, applies the activity's
 * current repeat and playlist modes, and pushes it to the service and the list. It may also start
 * it. A not-loaded result falls back to expandPlaylist, and an ERROR broadcast hides progress only
 * when its status is ERROR_EXPANDING.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio83662$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio83662 activity;
		
		public Audio83662$PlaylistManagerReceiver(final Audio83662 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Starts the new playlist when there is a player and it either has no playlist or
				// already holds one that isSamePlaylist the current one. This is worked out before
				// activity.playlist is replaced.
				boolean playPlaylist = !(activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				// The modes are read from the activity before its playlist is replaced, so the
				// current settings carry over to the new playlist.
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlaylistMode playlistMode = activity.getPlaylistMode();
				final Playlist playlist = Audio83662_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.updateServicePlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					activity.updateIndicators();
					// Only this load path calls savePlaylist; the expanded path does not.
					activity.savePlaylist();
					if (playPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.preparePlaylist();
					}
					
					Audio83662.access$3300();
					activity.updateSeekBar();
					Audio83662.access$4000();
					if (activity.audioService != null && activity.serviceBound && activity.audioService.getPlayerState() == PlayerState.Paused) {
						activity.startProgressTicker();
					}
					Audio83662.access$4800();
				}
			} else if ("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed or stale load leads straight to expansion.
				activity.expandPlaylist();
			} else if ("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// This uses the same start rule as the loaded branch and is likewise worked out
				// before activity.playlist is replaced.
				boolean playPlaylist = !(activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlaylistMode playlistMode = activity.getPlaylistMode();
				final Playlist playlist = Audio83662_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.updateServicePlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					activity.updateIndicators();
					if (playPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.preparePlaylist();
					}
					
					Audio83662.access$4800();
				}
				
				// This runs even when no playlist is available, so progress is always hidden after
				// an expand.
				activity.hideProgress();
			} else if ("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String statusString = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws IllegalArgumentException if the status text is not a
					// PlaylistStatus constant.
					final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
