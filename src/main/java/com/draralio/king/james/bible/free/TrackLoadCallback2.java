package com.draralio.king.james.bible.free;

/**
 * Playback listener for one item. Loaded metadata is passed to Audio83641.access$3700 together
 * with that item, and error codes -3 and -1 store the failing url in lastHtml.
 */
final class TrackLoadCallback2 implements PlaybackListener {
	final Audio83641 audio;
	final AudioItem item;
	
	TrackLoadCallback2(Audio83641 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        Audio83641.access$3700(this.audio, this.item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        switch (errorCode) {
            case -3:
		    case -1:
                this.audio.lastHtml = url;
		        break;
		    // Every other error code is ignored and leaves lastHtml unchanged.
		    default:
		        break;
		}
	}
}
