/*
 * Passes playback callbacks for one audio item to an Audio83624 host. Loaded metadata goes to
 * showTrackInfoResult together with that item, and some error codes record their reason string in
 * lastBadHtml.
 */
package com.draralio.king.james.bible.free;

final class ItemErrorListenerB implements PlaybackListener {
    
    final Audio83624 host;
    final AudioItem item;
    
    ItemErrorListenerB(Audio83624 host, AudioItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        host.showTrackInfoResult(item, metadata);
    }

    // Remembers the failing source for codes -1 and -3
    @Override
    public final void onError(String reason, int code) {
        switch(code) {
            case -1:
                host.lastBadHtml = reason;
                break;
            case -3:
                host.lastBadHtml = reason;
                break;
            // Any other code is ignored and leaves lastBadHtml unchanged.
            default:
                break;
        }
    }
    
}
