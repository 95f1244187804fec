/*
 * Passes one AudioItem's stream metadata results to Audio83651; loaded metadata goes to
 * onTrackInfoReady together with the item.
 */
package com.draralio.king.james.bible.free;

// Listener for stream metadata results
final class TrackErrorListenerB implements PlaybackListener {
    final Audio83651 audio;
    final AudioItem item;

    TrackErrorListenerB(Audio83651 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        audio.onTrackInfoReady(item, metadata);
    }

    @Override
    public final void onError(String html, int error) {
        // Only codes -1 and -3 save the html; other codes leave lastHtml unchanged.
        switch (error) {
            case -1:
            case -3:
                audio.lastHtml = html;
                break;
        }
    }
}
