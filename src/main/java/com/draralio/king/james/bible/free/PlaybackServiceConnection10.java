/*
 * Attaches an Audio83644 player to the playback service once it is bound: it stores the service,
 * refreshes now-playing, and then reconciles the playlists. An absent or empty service playlist is
 * replaced by the player's. A matching one replaces the player's own copy, so both share one
 * Playlist object, and the list adapter is pointed at it. A different non-empty playlist is left
 * in the service untouched.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection10 implements ServiceConnection {
	final Audio83644 player;

	PlaybackServiceConnection10(Audio83644 player) {
		this.player = player;
	}

	@Override
	public final void onServiceConnected(ComponentName comp, IBinder binder) {
		player.audioService = (AudioService) ((ServiceBinder) binder).getService();
		player.serviceBound = true;

		player.updateNowPlaying();

		Audio83644.access$4000();
		// A service that is already paused when the player connects gets the player's paused
		// handling straight away.
		if (player.audioService.getPlayerState() == PlayerState.Paused) {
			Audio83644.access$6800(player);
		}

		if (player.playlist != null && player.audioService != null) {
			Playlist serviceCurrentPlaylist = player.audioService.getPlaylist();
			if (serviceCurrentPlaylist == null || serviceCurrentPlaylist.size() == 0) {
				player.audioService.setPlaylist(player.playlist);
				// preparePlaylist runs before setCurrentIndex, and the index comes from the
				// player's playlist, so the service starts at the player's position.
				player.audioService.preparePlaylist();
				player.audioService.setCurrentIndex(player.playlist.getCurrentIndex());
			} else {
				if (player.playlist.isSamePlaylist(serviceCurrentPlaylist)) {
					// Adopting the service's instance keeps later index changes visible to both
					// sides; the player's previous object is dropped.
					player.playlist = serviceCurrentPlaylist;

					player.audioService.preparePlaylist();
					player.audioService.setCurrentIndex(player.playlist.getCurrentIndex());
					Audio83644.access$4800();

					PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceCurrentPlaylist);
					}
				}
			}
			
			Audio83644.access$4800();
			// The two extra player steps run only when needsListRefresh is set, and only if a
			// playlist exists.
			if (player.needsListRefresh) {
				Audio83644.access$7600(player);
				Audio83644.access$7700(player);
			}
		}

		Audio83644.access$7100(player);
	}

	@Override
	public final void onServiceDisconnected(ComponentName comp) {
		// audioService keeps its old reference after this, so only serviceBound shows that the
		// service has gone.
		player.serviceBound = false;
	}
}
