package com.draralio.king.james.bible.free;

/**
 * Callback for handling track loading events.
 */
final class PlaylistLoadListener implements PlaybackListener {
	
	final Audio83663 audio;
	final AudioItem item;
	
	/**
	 * Constructor.
	 */
	PlaylistLoadListener(Audio83663 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(final StreamMetadata stream) {
		this.audio.onTrackLoaded(this.item, stream);
	}

	@Override
	public void onError(String what, int extra) {
		// Codes -3 and -1 record the failing item; other codes are ignored.
		switch (extra) {
		case -3:
		case -1:
			this.audio.failedItem = what;
			break;
		default:
			break;
		}
	}
}
