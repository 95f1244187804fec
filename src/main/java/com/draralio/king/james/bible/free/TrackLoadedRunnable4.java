/*
 * Replaces Audio83642's progress dialog (id 3) with the track info dialog. It applies the item and
 * its metadata, resets the scroll position and flags the dialog as showing before opening it, then
 * passes the item's uri to isNewBadHtml.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadedRunnable4 implements Runnable {
    final Audio83642 audio;
    final AudioItem item;
    final StreamMetadata callback;
    
    TrackLoadedRunnable4(Audio83642 audio, AudioItem item, StreamMetadata callback) {
    	this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // remove the progress dialog
        this.audio.removeDialog(3);

        Audio83642.applyTrackInfo(this.audio, this.item, this.callback);
        Audio83642.resetTrackInfoScrollY(this.audio);
        this.audio.mShowingTrackInfo = true;
        this.audio.showDialog(Audio83642.DIALOG_TRACK_INFO);
        Audio83642.isNewBadHtml(this.audio, this.item.getUri());
    }
    
}
