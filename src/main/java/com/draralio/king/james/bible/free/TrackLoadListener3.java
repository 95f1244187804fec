package com.draralio.king.james.bible.free;

/**
 * Callback for handling track loading events.
 */
final class TrackLoadListener3 implements PlaybackListener {
	
	final Audio83662 audio;
	final AudioItem item;
	
	TrackLoadListener3(Audio83662 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(StreamMetadata stream) {
		this.audio.showTrackInfo(this.item, stream);
	}

	@Override
	public void onError(String what, int extra) {
		// Only codes -3 and -1 record the failing item; other codes are ignored.
		switch (extra) {
		case -3:
		case -1:
			this.audio.lastBad7Html = what;
			break;
		default:
			break;
		}
	}
}
