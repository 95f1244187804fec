package com.draralio.king.james.bible.free;

// ItemErrorListener - handles stream metadata and errors for an item
final class ItemErrorListener implements PlaybackListener {
    
    // Our instance data
    final Audio83623 host;
    final AudioItem item;
    
    // Constructor
    ItemErrorListener(Audio83623 host, AudioItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        host.showTrackInfoResult(item, metadata);
    }

    // Error callback: remembers the failing source for codes -1 and -3
    @Override
    public final void onError(String reason, int code) {
        switch(code) {
            // Only codes -1 and -3 record the reason; all other codes are ignored.
            case -1:
                host.lastBadHtml = reason;
                break;
            case -3:
                host.lastBadHtml = reason;
                break;
            default:
                break;
        }
    }
    
}
