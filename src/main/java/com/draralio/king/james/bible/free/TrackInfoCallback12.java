/*
 * Receives playback callbacks for one AudioItem, handing loaded metadata to handleMetadata
 * together with that item.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoCallback12 implements PlaybackListener {
    final Audio83637 activity;
    final AudioItem item;

    TrackInfoCallback12(Audio83637 audio83637, AudioItem audioItem) {
        this.activity = audio83637;
        this.item = audioItem;
    }

    @Override
    public void onMetadataLoaded(StreamMetadata streamMetadata) {
        this.activity.handleMetadata(this.item, streamMetadata);
    }

    @Override
    public void onError(String source, int code) {
        // Only codes -3 and -1 are handled, storing the source string in lastHtml; any other code
        // is ignored.
        switch(code) {
            case -3: 
            case -1: {
                this.activity.lastHtml = source;
                break;
            }
        }
    }
}
