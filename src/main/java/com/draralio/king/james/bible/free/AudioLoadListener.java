package com.draralio.king.james.bible.free;

/**
 * Playback callbacks for loading one item on this screen.
 */
final class AudioLoadListener implements PlaybackListener {
    final Audio83670 audio;
    final AudioItem item;

    AudioLoadListener(Audio83670 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(StreamMetadata metadata) {
        /* Called when the track is ready; passes the metadata on to showMetadata(). */
        this.audio.postTrackInfo(this.item, metadata);
    }

    @Override
    public void onError(String url, int errorCode) {
        /* Remembers the URL that failed for error codes -1 and -3. */
        
        switch (errorCode) {
            // Only codes -3 and -1 store the URL; every other code is ignored.
            case -3:
            case -1:
                this.audio.lastUrl = url;
                break;
        }
    }
}
