package com.draralio.king.james.bible.free;

// Runnable for track loaded callback
final class TrackLoadedRunnable implements Runnable {
    final Audio83651 audio;
    final AudioItem item;
    final StreamMetadata track;

    TrackLoadedRunnable(Audio83651 audio, AudioItem item, StreamMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        // The dialog is removed before the info is filled in and shown. access$4100 runs last,
        // with the item id.
        audio.removeDialog(3); // DIALOG_PROGRESS
        Audio83651.access$3200(audio, item, track);
        Audio83651.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2); // DIALOG_TRACK_INFO
        Audio83651.access$4100(audio, item.getId());
    }
}
