/*
 * Shows track info built only from the track itself: after removing dialog 3, resetting state and
 * clearing the pending track, it takes title and description from the track, blanks artist, album,
 * year and shoutcast, refreshes the view, raises showingTrackInfo and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

final class TrackReadyTask3 implements Runnable {
			final Audio83613 owner;
			final AudioItem track;

			TrackReadyTask3(Audio83613 owner, AudioItem track) {
				this.owner = owner;
				this.track = track;
			}

			@Override
			public final void run() {
				this.owner.removeDialog(3);
				Audio83613.resetTrackInfoState(this.owner);
				Audio83613.clearPendingTrack(this.owner);
				this.owner.trackInfoTitle = this.track.getTitle();
				this.owner.trackInfoArtist = "";
				this.owner.trackInfoAlbum = "";
				this.owner.trackInfoYear = "";
				this.owner.trackInfoShoutcast = "";
				this.owner.trackInfoDescription = this.track.getDescription();
				Audio83613.refreshTrackInfoView(this.owner);
				this.owner.showingTrackInfo = true;
				this.owner.showDialog(2);
			}
		}
