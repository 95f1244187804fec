package com.draralio.king.james.bible.free;

/** internal listener class for handling track info updates */
final class SecondaryTrackListener2 implements PlaybackListener {
	// fields
	final Audio83633 activity;
	final AudioItem item;

	// constructor
	SecondaryTrackListener2(final Audio83633 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	// handle receiving track change event from listener
	@Override
	public final void onMetadataLoaded(final StreamMetadata streamData) {
		Audio83633.postTrackInfoFor(activity, item, streamData);
	}

	@Override
	public final void onError(final String url,
			final int error) {
		// Only codes -3 and -1 record the failing URL in lastHtml; every other code is ignored.
		switch(error) {
		case -3:
		case -1:
			activity.lastHtml = url;
			break;

		default:
			break;
		}
	}
}
