/*
 * Applies playlist manager results to the Audio83628 instance. On load or expansion it takes the
 * playlist from Audio83628_PlaylistManager.getCurrentPlaylist, keeps the instance's own repeat and
 * playlist modes, then syncs and redraws the list. The audio service is given the playlist and
 * prepares it again when it holds no playlist or the same one. A not-loaded result starts an
 * expansion, and an ERROR broadcast with status ERROR_EXPANDING hides the refresh progress, as a
 * finished expansion does.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83628$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio83628 service;

	public Audio83628$PlaylistManagerReceiver(Audio83628 service) {
			super();
			this.service = service;
	}	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		boolean alreadyPlaying = false;
		final String action = intent.getAction();

		if ("com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Computed before service.playlist is replaced, so the comparison uses the playlist
			// that was showing until now.
			alreadyPlaying = (service.audioService != null && (service.audioService.getPlaylist() == null ||  
                    service.audioService.getPlaylist().isSamePlaylist(service.playlist)));
			
			// Read before the replacement so the current modes carry over onto the loaded
			// playlist.
			final RepeatMode repeatMode = service.getRepeatMode();
			final PlaylistMode playlistMode = service.getPlaylistMode();

			final Playlist retainedPlaylist = Audio83628_PlaylistManager.getCurrentPlaylist();
			
			if (retainedPlaylist != null) {
				service.playlist = retainedPlaylist;

				service.playlist.setRepeatMode(repeatMode);
				service.playlist.setPlaylistMode(playlistMode);

				Audio83628.syncServicePlaylist(service, service.playlist);
				Audio83628.refreshListAdapter(service, service.getListView());

				Audio83628.updateModeIndicators(service);
				// Only the load branch saves through the instance; the expansion branch below does
				// not.
				service.savePlaylist();

				if (alreadyPlaying && !(service.audioService == null)) {
					service.audioService.setPlaylist(service.playlist);
					service.audioService.preparePlaylist();

				}

		    	Audio83628.trackInfoAvailable();
		    	service.updateSeekBar();
		    	Audio83628.debugEnabled(); // hide divider line

				// A paused player gets its ticker restarted, as the state receiver does on Paused.
				if (service.audioService != null && service.isPlayingFromPlaylist() &&
						service.audioService.getPlayerState() == PlayerState.Paused) {
					Audio83628.startTicker(service);
				}

				Audio83628.verboseEnabled();

			}

		} else if ("com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			service.expandPlaylist();


		} else if ("com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) 	{

			alreadyPlaying = (service.audioService != null && (service.audioService.getPlaylist() == null ||  
                    service.audioService.getPlaylist().isSamePlaylist(service.playlist)));
			
			final RepeatMode repeatMode = service.getRepeatMode();
			final PlaylistMode playlistMode = service.getPlaylistMode();

			final Playlist retainedPlaylist = Audio83628_PlaylistManager.getCurrentPlaylist();
			
			if (retainedPlaylist != null) {
          		service.playlist = retainedPlaylist;

				service.playlist.setRepeatMode(repeatMode);
				service.playlist.setPlaylistMode(playlistMode);

				Audio83628.syncServicePlaylist(service, service.playlist);
				Audio83628.refreshListAdapter(service, service.getListView());

				Audio83628.updateModeIndicators(service);

				if (alreadyPlaying && !(service.audioService == null)) {
					service.audioService.setPlaylist(service.playlist);
					service.audioService.preparePlaylist();

				}
				
				Audio83628.verboseEnabled();
				
			}


			// Runs whether or not a playlist was retained.
			service.hideRefreshProgress();

		} else if ("com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.ERROR".equals(action)) 	{

			final String statusString = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws if the STATUS text is not a PlaylistStatus constant.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusString);

				switch (status) {

				case ERROR_EXPANDING:

					service.hideRefreshProgress();
					
					break;

				default:
					break;

				}
			}
		}

	}
}
