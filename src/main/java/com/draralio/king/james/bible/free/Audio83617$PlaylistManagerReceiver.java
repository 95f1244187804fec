/*
 * Applies playlist manager broadcasts to the owning Audio83617 screen. LOADED and EXPANDED adopt
 * the manager's current playlist while keeping the owner's repeat and playlist modes, NOT_LOADED
 * asks the owner to expand, and an ERROR carrying ERROR_EXPANDING hides the progress indicator.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83617$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio83617 owner;
	
	public Audio83617$PlaylistManagerReceiver(Audio83617 owner) {
		this.owner = owner;
	}
    
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		boolean startPlaybackAfterUpdate = false;
		if ("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before owner.playlist is replaced, so it compares the service's
			// playlist with the owner's previous one. It is true when the service has no playlist
			// or the same one.
			startPlaybackAfterUpdate = owner.playerService != null && (owner.playerService.getPlaylist() == null || owner.playerService.getPlaylist().isSamePlaylist(owner.playlist));
			// The modes are read before the swap and reapplied after it, so the user's repeat and
			// playlist settings survive the reload.
			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode playlistMode = owner.getPlaylistMode();
			Playlist expandedPlaylist = Audio83617_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				owner.playlist = expandedPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);
				owner.syncServicePlaylist(owner.playlist);
				owner.refreshListAdapter(owner.getListView());
				owner.updateModeIndicators();
				// Only the loaded path persists the playlist here; the expanded path below does
				// not.
				owner.savePlaylist();
				if (startPlaybackAfterUpdate) {
					owner.playerService.setPlaylist(owner.playlist);
					owner.playerService.preparePlaylist();
				}
				Audio83617.prepareTrackDisplay();
				owner.updatePlaybackControls();
				Audio83617.clearPositionDisplay();
				// A paused player gets its progress ticker restarted once the new playlist is on
				// display.
				if (owner.playerService != null && owner.isPlaylistActive() && owner.playerService.getPlayerState() == PlayerState.Paused) {
					owner.startProgressTicker();
				}
				Audio83617.updateCacheState();
			}
		} else if ("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			owner.expandPlaylist();
		} else if ("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			startPlaybackAfterUpdate = owner.playerService != null && (owner.playerService.getPlaylist() == null || owner.playerService.getPlaylist().isSamePlaylist(owner.playlist));
			RepeatMode repeatMode = owner.getRepeatMode();   
			PlaylistMode playlistMode = owner.getPlaylistMode();
			Playlist expandedPlaylist = Audio83617_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				owner.playlist = expandedPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);
				owner.syncServicePlaylist(owner.playlist);
				owner.refreshListAdapter(owner.getListView());
				owner.updateModeIndicators();
				if (startPlaybackAfterUpdate) {
					owner.playerService.setPlaylist(owner.playlist);
					owner.playerService.preparePlaylist();
				}
				Audio83617.updateCacheState();
			}
			// The indicator is hidden even when no expanded playlist is available.
			owner.hideProgressIndicator();
		} else if ("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.draralio.king.james.bible.free.Audio83617.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// Enum.valueOf throws if the STATUS extra is not a PlaylistStatus name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					owner.hideProgressIndicator();
					break;
				}
			}
		}
	}
}
