/*
 * Forwards playback events for one item to Audio83635. Loaded metadata is posted together with
 * that item, and selected error codes store the failing URL.
 */
package com.draralio.king.james.bible.free;

final class PlayerEventListener implements PlaybackListener {
    final Audio83635 audio;
    final AudioItem item;

    PlayerEventListener(Audio83635 audio1, AudioItem audioitem) {
        super();
        audio = audio1;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata info) {
        // The item captured at construction is posted with the metadata.
        audio.postTrackInfo(item, info);
    }

    /**
     * Only codes -3 and -1 record the URL in lastBadHtml; every other code is ignored.
     */
    @Override
    public final void onError(String url, int code) {
        switch (code) {
            case -3:
            case -1:
                audio.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
