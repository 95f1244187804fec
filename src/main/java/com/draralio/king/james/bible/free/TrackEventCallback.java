package com.draralio.king.james.bible.free;

// Playback callback for playlist items
final class TrackEventCallback implements PlaybackListener {

    final Audio83674 player;
    final AudioItem item;

    TrackEventCallback(Audio83674 p, AudioItem i) {
        player = p;
        item = i;
    }

    public final void onMetadataLoaded(StreamMetadata result) {
        player.showTrackInfo(item, result);
    }

    /**
     * Only codes -1 and -3 store the message, other codes are dropped.
     */
    public final void onError(String message, int errorCode) {
        switch (errorCode) {
            case -1:
                player.lastBadHtml = message;
                break;
            case -3:
                player.lastBadHtml = message;
                break;
        }
    }
}
