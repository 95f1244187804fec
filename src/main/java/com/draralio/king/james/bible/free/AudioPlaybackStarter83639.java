/*
 * Runnable that shows DIALOG_TRACK_INFO for an item with no fetched metadata. It closes the
 * loading dialog and clears the pending item and info task. It sets the title and description from
 * the item, blanks the other four text fields and resets the scroll offset.
 */
package com.draralio.king.james.bible.free;

final class AudioPlaybackStarter83639 implements Runnable {
    final Audio83639 audio;
    final AudioItem item;

    AudioPlaybackStarter83639(Audio83639 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(Audio83639.DIALOG_TRACK_INFO_LOADING);
        Audio83639.clearTrackInfoItem(audio);
        Audio83639.clearInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio83639.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(Audio83639.DIALOG_TRACK_INFO);
    }
}
