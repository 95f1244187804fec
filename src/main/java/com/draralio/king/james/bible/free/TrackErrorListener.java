package com.draralio.king.james.bible.free;

// Listener for stream metadata results
final class TrackErrorListener implements PlaybackListener {
    final Audio83650 audio;
    final AudioItem item;

    TrackErrorListener(Audio83650 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        // Hands the metadata and item back to the activity through its accessor.
        audio.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String html, int error) {
        // Only error codes -1 and -3 record the failing page. Any other code leaves lastBadHtml as
        // it was.
        switch (error) {
            case -1:
            case -3:
                audio.lastBadHtml = html;
                break;
        }
    }
}
