package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83627$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio83627 service;
	
	public Audio83627$PlaylistManagerReceiver(Audio83627 service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Playback continues on the new playlist if the audio service has no playlist or is
			// playing one that matches the one being replaced; this must be worked out before
			// service.playlist is reassigned.
			boolean isPlaying = (service.audioService != null 
					&& (service.audioService.getPlaylist() == null
							|| service.audioService.getPlaylist().isSamePlaylist(service.playlist)));
			// Remember repeat and playlist mode of previous playlist, so they can be
			// used on the new one.
			RepeatMode prevRepeatMode = service.getRepeatMode();
			PlaylistMode prevPlaylistMode = service.getPlaylistMode();
			Playlist newPlaylist = Audio83627_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				// Apply new playlist and set it up:
				service.playlist = newPlaylist;
				// Re-apply repeat and playlist modes:
				service.playlist.setRepeatMode(prevRepeatMode);
				service.playlist.setPlaylistMode(prevPlaylistMode);
				// Set the service list:
				service.updateServicePlaylist(service.playlist);
				// Force the main view to bind:
				service.bindListAdapter(service.getListView());
				// And reset the list state again:
				service.updateModeIndicators();
				// Also save the copied parameters:
				service.savePlaylist();
				// Also determine whether we should replay:
				if (isPlaying) {
					service.audioService.setPlaylist(service.playlist);
					service.audioService.preparePlaylist();
				}
				// Now refresh the current mode of our own state variables and UI thread:
				Audio83627.prepareTrackInfo();
				service.updateSeekBar();
				Audio83627.updateTimeNoSeekBar();							
				if (service.audioService != null && service.isPlayingPlaylist()) {
					if (service.audioService.getPlayerState() == PlayerState.Paused) {
						service.startBlinking();
					}
				}
				// In case the audio list has changed, or the behavior of its mode
				// buttons, also update the UI views:
				Audio83627.updateTimeNoSeekBar();
			}
		} else if ("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Playlist wasn't loaded, so expand it instead:
			service.expandPlaylist();
		} else if ("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Keep playing if the service was playing the previous playlist:
			boolean isPlaying = (service.audioService != null 
					&& (service.audioService.getPlaylist() == null
							|| service.audioService.getPlaylist().isSamePlaylist(service.playlist)));
			RepeatMode prevRepeatMode = service.getRepeatMode();
			PlaylistMode prevPlaylistMode = service.getPlaylistMode();
			Playlist newPlaylist = Audio83627_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				// Apply new playlist and set it up:
				service.playlist = newPlaylist;
				// Re-apply repeat and playlist modes:
				service.playlist.setRepeatMode(prevRepeatMode);
				service.playlist.setPlaylistMode(prevPlaylistMode);
				// Set the service list:
				service.updateServicePlaylist(service.playlist);
				// Force the main view to bind:
				service.bindListAdapter(service.getListView());
				// And reset the list offset state again:
				service.updateModeIndicators();
				// Also determine whether we should replay:
				if (isPlaying) {
					service.audioService.setPlaylist(service.playlist);
					service.audioService.preparePlaylist();
				}
				// In case the audio list has changed, or the behavior of its mode
				// buttons, also update the UI views:
				Audio83627.updateTimeNoSeekBar();
			}
			// The spinner is hidden even if no playlist was found in memory.
			service.hideRefreshSpinner();
		} else if ("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do here
		} else if ("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws if the status extra does not name a PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				// Only an expansion error hides the spinner; other errors are left as they are.
				case ERROR_EXPANDING : {
					service.hideRefreshSpinner();
				} break;
				}
			}			
		}
	}
};
