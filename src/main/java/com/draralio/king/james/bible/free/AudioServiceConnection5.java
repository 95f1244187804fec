/*
 * Binds the activity to the playback service and brings both into line once the binder arrives:
 * the service reference is stored, the seek bar and mode indicators are refreshed, and the
 * activity's playlist is reconciled with the service's. Disconnection only clears the bound flag.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
		final Audio83614 owner;

		AudioServiceConnection5(Audio83614 owner) {
			this.owner = owner;
		}

		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder service) {
			// The binder must be a ServiceBinder whose service is an AudioService, or these casts
			// throw ClassCastException.
			this.owner.audioService = ((AudioService) ((ServiceBinder) service)
					.getService());
			this.owner.serviceBound = true;
			this.owner.updateSeekBar();
			Audio83614.access$4000();
			if (this.owner.audioService.getPlayerState() == PlayerState.Paused) {
				this.owner.startBlinking();
			}
			if ((this.owner.playlist != null)
					&& (this.owner.audioService != null)) {
				Playlist svcPlaylist = this.owner.audioService.getPlaylist();
				// A missing or empty service playlist takes the activity's; a matching one
				// replaces the activity's playlist and the adapter's; a different non-empty one is
				// left alone.
				if ((svcPlaylist == null) || (svcPlaylist.size() == 0)) {
					this.owner.audioService.setPlaylist(this.owner.playlist);
					this.owner.audioService.preparePlaylist();
					this.owner.audioService.setCurrentIndex(this.owner.playlist
							.getCurrentIndex());
				} else if (this.owner.playlist.isSamePlaylist(svcPlaylist)) {

					this.owner.playlist = svcPlaylist;
					this.owner.audioService.preparePlaylist();
					this.owner.audioService.setCurrentIndex(this.owner.playlist
							.getCurrentIndex());
					Audio83614.updateTrackDisplay();
					PlaylistAdapter adp = (PlaylistAdapter) this.owner
							.getListAdapter();
					if (adp != null) {
						adp.setPlaylist(svcPlaylist);
					}
				}
				Audio83614.updateTrackDisplay();
				if (this.owner.needsListRefresh) {
					Audio83614.restoreListPosition(this.owner);
					Audio83614.savePlaylistState(this.owner);
				}
			}
			this.owner.updateModeIndicators();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			this.owner.serviceBound = false;
		}
	}
