package com.draralio.king.james.bible.free;

// Runnable for showing track info without stream metadata
final class ShowTrackRunnable2 implements Runnable {
    final Audio83650 audio;
    final AudioItem item;

    ShowTrackRunnable2(Audio83650 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same steps as the tag listener's empty-tags path, but pendingTask is cleared before the fields
        // are filled rather than after.
        audio.removeDialog(3); // DIALOG_PROGRESS
        audio.pendingItem = null;
        audio.pendingTask = null;
        // Only title and description come from the item. Every other field is cleared so values from an
        // earlier track don't show.
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2); // DIALOG_TRACK_INFO
    }
}
