/*
 * Removes dialog 3, stores the track and its metadata as the owner's track info, refreshes that
 * view, sets showingTrackInfo before showing dialog 2, then calls isDifferentHtml on the track
 * URI, ignoring its result.
 */
package com.draralio.king.james.bible.free;

final class PlayTrackTask3 implements Runnable {
			final Audio83614 owner;
			final AudioItem track;
			final StreamMetadata result;

			PlayTrackTask3(Audio83614 owner, AudioItem track, StreamMetadata result) {
				this.owner = owner;
				this.track = track;
				this.result = result;
			}

			@Override
			public final void run() {
				this.owner.removeDialog(3);
				this.owner.setTrackInfo(this.track, this.result);
				Audio83614.refreshTrackInfoView(this.owner);
				this.owner.showingTrackInfo = true;
				this.owner.showDialog(2);
				this.owner.isDifferentHtml(this.track.getUri());
			}
		}
