package com.draralio.king.james.bible.free;

/**
 * Runs on a metadata result: shows the info dialog, then starts a fuller lookup for the item.
 */
final class Audio83666TrackLoadedTask implements Runnable
{
    final Audio83666 audio;
    final AudioItem item;
    final StreamMetadata track;
    
    Audio83666TrackLoadedTask(final Audio83666 audio, final AudioItem item, final StreamMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // The metadata is applied before the views are filled, so the dialog opens with the stream
        // fields.
        Audio83666.applyStreamMetadata(this.audio, this.item, this.track);
        Audio83666.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        // The fetch starts after the dialog is shown, so its result replaces what is already on
        // screen.
        Audio83666.startMetadataFetch(this.audio, this.item.getId());
    }
}
