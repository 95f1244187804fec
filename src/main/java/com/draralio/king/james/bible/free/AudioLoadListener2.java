package com.draralio.king.james.bible.free;

/**
 * Receives load results for a single item and hands the metadata back to the activity it was built
 * with.
 */
final class AudioLoadListener2 implements PlaybackListener {
    final Audio83638 audio;
    final AudioItem item;

    AudioLoadListener2(Audio83638 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(StreamMetadata track) {
        audio.postMetadata(item, track);
    }

    @Override
    public void onError(String html, int errorType) {
        // Only error types -1 and -3 keep the html on the activity; every other type is dropped.
        switch (errorType) {
            case -1:
            case -3:
                audio.lastHtml = html;

                break;
        }
    }
}
