package com.draralio.king.james.bible.free;

// Runnable for showing track info without stream metadata
final class ShowTrackRunnableB implements Runnable {
    final Audio83651 audio;
    final AudioItem item;

    ShowTrackRunnableB(Audio83651 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Unlike the tag listener, pendingTask is cleared before the fields are filled.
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
