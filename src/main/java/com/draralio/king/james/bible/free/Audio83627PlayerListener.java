package com.draralio.king.james.bible.free;

/**
 * Playback listener tied to one item. Loaded metadata goes to scheduleTrackInfo together with that
 * item, and only errors with code -1 or -3 store their HTML in lastHtml.
 */
final class Audio83627PlayerListener implements PlaybackListener {
	Audio83627PlayerListener(Audio83627 ac, AudioItem it) {
		a = ac;
		b = it;
	}
	
	@Override
	public final void onMetadataLoaded(StreamMetadata info) {
		a.scheduleTrackInfo(b, info);
	}
	
	@Override
	public final void onError(String html, int code) {
		switch (code) {
		case -1:
		case -3:
			a.lastHtml = html;
			break;
		}
	}
	
	private final Audio83627 a;
	private final AudioItem b;
}
