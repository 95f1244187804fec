/*
 * Shows track info for an item that has no stream metadata. After removing dialog 3 and resetting
 * state and progress, it fills the title and description from the item, blanks the artist, album,
 * year and shoutcast fields, sets the showing flag and opens dialog 2.
 */
package com.draralio.king.james.bible.free;

final class AudioShowDialogRunnable implements Runnable {
    final Audio83625 audio;
    final AudioItem item;
    AudioShowDialogRunnable(Audio83625 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }
    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio83625.resetTrackInfo(audio);
        Audio83625.stopProgress(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.clearTrackInfo();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
