/*
 * Playback callbacks for one item. Loaded metadata is posted to Audio83625 together with that
 * item; error codes -3 and -1 record the failing key in lastBadHtml, and every other code is
 * ignored.
 */
package com.draralio.king.james.bible.free;

final class AudioPlaybackErrorListener implements PlaybackListener {
    final Audio83625 audio;
    final AudioItem item;
    AudioPlaybackErrorListener(Audio83625 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }
    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        audio.postTrackInfo(item, metadata);
    }
    @Override
    public final void onError(String key, int errorCode) {
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBadHtml = key;
                break;
            default:
                break;
        }
    }
}
