package com.draralio.king.james.bible.free;

/**
 * Closes Audio83613's progress dialog and opens the track info dialog filled from the item and
 * its stream metadata. (Does the same as PlayTrackTask3 for Audio83614.)
 */
final class Audio83613TrackInfoRunnable implements Runnable {
			final Audio83613 owner;
			final AudioItem track;
			final StreamMetadata result;

			Audio83613TrackInfoRunnable(Audio83613 owner, AudioItem track, StreamMetadata result) {
				this.owner = owner;
				this.track = track;
				this.result = result;
			}

			/**
			 * Must run on the UI thread, since it removes and shows dialogs.
			 */
			@Override
			public final void run() {
				this.owner.removeDialog(3);
				// Fields are filled before showDialog so the dialog opens with this track's info.
				this.owner.fillTrackInfo(this.track, this.result);
				Audio83613.refreshTrackInfoView(this.owner);
				this.owner.showingTrackInfo = true;
				this.owner.showDialog(2);
				this.owner.isNewHtml(this.track.getUri());
			}
		}
