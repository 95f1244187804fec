package com.draralio.king.james.bible.free;

// Runnable for track loaded callback
final class Audio83651TrackLoadedRunnable implements Runnable {
    final Audio83651 audio;
    final AudioItem item;
    /**
     * Passed unchanged to showTrackInfo together with the item.
     */
    final StreamMetadata track;

    Audio83651TrackLoadedRunnable(Audio83651 audio, AudioItem item, StreamMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        // The dialog is removed before the info is filled in and shown. isNewHtml runs last,
        // with the item id.
        audio.removeDialog(3); // DIALOG_PROGRESS
        audio.showTrackInfo(item, track);
        // The scroll is reset so the freshly filled dialog opens at its top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2); // DIALOG_TRACK_INFO
        audio.isNewHtml(item.getUri());
    }
}
