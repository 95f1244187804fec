/*
 * Removes dialog 3 and resets the Audio83614 owner's track-info state, then fills title and
 * description from the track and artist, album and year from the info, refreshes the view, clears
 * the pending track and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoCallbackCopy implements TrackInfoListener4 {
			final Audio83614 owner;
			final AudioItem track;

			TrackInfoCallbackCopy(Audio83614 owner, AudioItem track) {
				this.owner = owner;
				this.track = track;
			}

			@Override
			public final void onTrackInfo(TrackInfo info) {
				this.owner.removeDialog(3);
				Audio83614.resetTrackInfoState(this.owner);
				this.owner.trackInfoTitle = this.track.getTitle();
				// A null info leaves artist, album and year as empty strings; shoutcast is blank
				// either way.
				if (info != null) {
					this.owner.trackInfoArtist = info.getArtist();
					this.owner.trackInfoAlbum = info.getAlbum();
					this.owner.trackInfoYear = info.getYear();
				} else {
					this.owner.trackInfoArtist = "";
					this.owner.trackInfoAlbum = "";
					this.owner.trackInfoYear = "";
				}
				this.owner.trackInfoShoutcast = "";
				this.owner.trackInfoDescription = this.track.getDescription();
				Audio83614.refreshTrackInfoView(this.owner);
				this.owner.showingTrackInfo = true;
				Audio83614.clearPendingTrack(this.owner);
				this.owner.showDialog(2);
			}
		}
