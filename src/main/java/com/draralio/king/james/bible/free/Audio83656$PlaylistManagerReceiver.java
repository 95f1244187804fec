/*
 * Applies playlist manager broadcasts to the Audio83656 screen. A loaded or expanded playlist is
 * fetched from Audio83656_PlaylistManager, given the activity's current repeat and shuffle modes,
 * and pushed to the audio service and the list. It is prepared for playback when the service had
 * no playlist or the same one. A not-loaded result starts an expansion, and an expansion error
 * hides the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public class Audio83656$PlaylistManagerReceiver extends BroadcastReceiver {
    	final Audio83656 activity;
    	
    	public Audio83656$PlaylistManagerReceiver(Audio83656 activity) {
    		this.activity = activity;
    	}
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if ("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean alreadyPlaying = false;
				if (activity.audioService != null) {
					// Computed before activity.playlist is replaced, so it compares the service's
					// playlist with the previous one; it can only be true when audioService is
					// non-null, which the later setPlaylist call relies on.
					alreadyPlaying = (activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
				}
				// Read before the swap and applied to the new playlist, so the user's current
				// repeat and shuffle settings replace any stored with it.
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlaylistMode shuffleMode = activity.getPlaylistMode();
				final Playlist loadedPlaylist = Audio83656_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(shuffleMode);
					activity.updateServicePlaylist(activity.playlist);
					
					activity.refreshList(activity.getListView());
					activity.updateModeIndicators();
				
					activity.savePlaylist();
					if (alreadyPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.preparePlaylist();
					}
					activity.updatePlaybackUi();
					Audio83656.access$3300();
					Audio83656.access$4000();
					if (activity.audioService != null && 
					    activity.isPlayingFromPlaylist() &&
					   (activity.audioService.getPlayerState() == PlayerState.Paused)) {
						activity.startBlinking();
					}
					Audio83656.access$4800();
				}
			} else if ("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A playlist that could not be loaded is built by expansion instead.
				activity.expandPlaylist();
			} else if ("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean alreadyPlaying = false;
				if (activity.audioService != null) {
					alreadyPlaying = (activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
				}
				
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlaylistMode shuffleMode = activity.getPlaylistMode();
				final Playlist expandedPlaylist = Audio83656_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					activity.playlist = expandedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(shuffleMode);
					activity.updateServicePlaylist(activity.playlist);
					
					activity.refreshList(activity.getListView());
					activity.updateModeIndicators();
			   	 	if (alreadyPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.preparePlaylist();
					}
					Audio83656.access$4800();
				}
				// Runs even when no expanded playlist is available, so this broadcast always
				// closes the progress indicator.
				activity.hideRefreshProgress();
			} else if ("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String status_string = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
				if (status_string != null) {
					// Only ERROR_EXPANDING gets handling and other statuses are ignored; a STATUS
					// name outside PlaylistStatus makes valueOf throw.
					PlaylistStatus status = PlaylistStatus.valueOf(status_string);
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
					}
				}
			}
		}
    };
