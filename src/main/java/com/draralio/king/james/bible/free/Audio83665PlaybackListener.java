/*
 * Forwards stream metadata for one item to the activity's delayed track-info display, and keeps
 * the message of selected playback errors in lastTrackUrl.
 */
package com.draralio.king.james.bible.free;

final class Audio83665PlaybackListener implements PlaybackListener
{
    final Audio83665 audio;
    final AudioItem item;
    
    Audio83665PlaybackListener(final Audio83665 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(final StreamMetadata streamMetadata) {
        // The item captured at construction is passed along, not whatever item is current when the
        // metadata arrives.
        Audio83665.showTrackInfoDelayed(this.audio, this.item, streamMetadata);
    }
    
    @Override
    public final void onError(final String s, final int i) {
        // Only codes -1 and -3 are remembered; all other codes are ignored.
        switch (i) {
            default: {
                break;
            }
            case -1:
            case -3: {
                this.audio.lastTrackUrl = s;
            }
        }
    }
}
