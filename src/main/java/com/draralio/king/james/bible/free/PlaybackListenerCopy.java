package com.draralio.king.james.bible.free;

/**
 * Routes stream metadata for one track back to its owner; the track is fixed at construction, so
 * each request needs its own listener.
 */
final class PlaybackListenerCopy implements PlaybackListener {
			final Audio83614 owner;
			final AudioItem track;

			PlaybackListenerCopy(Audio83614 owner, AudioItem track) {
				this.owner = owner;
				this.track = track;
			}

			@Override
			public final void onMetadataLoaded(StreamMetadata result) {
				this.owner.showTrackInfo(this.track, result);
			}

			@Override
			public final void onError(String url, int error) {
				// Error codes -3 and -1 both record the failing url on the owner; every other code
				// is ignored.
				switch (error) {
					case -3:
					case -1:
						this.owner.lastMetadataHtml = url;
						break;
					default:
						break;
				}
	}
	}
