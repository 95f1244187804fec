package com.draralio.king.james.bible.free;

/** internal listener class for handling track info updates */
final class TrackListener implements PlaybackListener {
	// fields
	final Audio83632 activity;
	final AudioItem item;

	// constructor
	TrackListener(final Audio83632 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	// handle receiving track change event from listener
	@Override
	public final void onMetadataLoaded(final StreamMetadata streamData) {
		activity.showMetadata(item, streamData);
	}

	@Override
	public final void onError(final String aUrl, final int anError) {
		// Only codes -3 and -1 record the failing URL in lastHtml; every other code is ignored.
		switch(anError) {
		case -3:
		case -1:
			activity.lastHtml = aUrl;
			break;

		default:
			break;
		}
	}
}
