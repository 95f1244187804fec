package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioService from its binder and brings Audio83613's playlist and the service's
 * playlist into agreement. (Does the same as AudioServiceConnection5 for Audio83614.)
 */
final class Audio83613ServiceConnection implements ServiceConnection {
		final Audio83613 owner;

		Audio83613ServiceConnection(Audio83613 owner) {
			this.owner = owner;
		}

		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder service) {
			this.owner.audioService = ((AudioService) ((ServiceBinder) service)
					.getService());
			// The flag and UI update come before the playlist sync, so the UI first shows the
			// service's own state.
			this.owner.serviceConnected = true;
			this.owner.updatePlaybackUi();
			Audio83613.updateProgress();
			if (this.owner.audioService.getPlayerState() == PlayerState.Paused) {
				// A paused service starts the time label blinking as soon as the screen connects.
				this.owner.startTimeBlink();
			}
			if ((this.owner.playlist != null)
					&& (this.owner.audioService != null)) {
				Playlist svcPlaylist = this.owner.audioService.getPlaylist();
				// A null or empty service playlist gets ours.
				if ((svcPlaylist == null) || (svcPlaylist.size() == 0)) {
					this.owner.audioService.setPlaylist(this.owner.playlist);
					this.owner.audioService.preparePlaylist();
					// The service takes our current index so playback matches the row this screen
					// shows.
					this.owner.audioService.setCurrentIndex(this.owner.playlist.getCurrentIndex());
				} else if (this.owner.playlist.isSamePlaylist(svcPlaylist)) {
					// Same playlist: the service's object replaces ours and goes to the adapter.
					this.owner.playlist = svcPlaylist;
					this.owner.audioService.preparePlaylist();
					this.owner.audioService.setCurrentIndex(this.owner.playlist.getCurrentIndex());
					PlaylistAdapter adp = (PlaylistAdapter) this.owner
							.getListAdapter();
					if (adp != null) {
						adp.setPlaylist(svcPlaylist);
					}
				}
				// A different, non-empty service playlist is left untouched; only cache state and
				// indicators are refreshed.
				Audio83613.updateCacheState();
				// A track selection asked for before the bind starts now.
				if (this.owner.pendingTrackSelect) {
					Audio83613.playFirstItem(this.owner);
					// Cleared after playing so a later reconnect does not play again.
					Audio83613.clearPendingTrackSelect(this.owner);
				}
			}
			this.owner.updateModeIndicators();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			this.owner.serviceConnected = false;
		}
	}
