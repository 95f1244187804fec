/*
 * Runnable that opens dialog 2 for an Audio83638 item using only its title and description. It
 * first closes dialog 3 and drops the pending item and info task. Artist, album, year and
 * shoutcast are blanked so no earlier track's values remain.
 */
package com.draralio.king.james.bible.free;

final class AudioPlaybackStarter83638 implements Runnable {
    final Audio83638 audio;
    final AudioItem item;

    AudioPlaybackStarter83638(Audio83638 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
            audio.removeDialog(3);
            audio.pendingItem = null;
            audio.infoTask = null;
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
            audio.trackInfoShoutcast = "";
            audio.trackInfoDescription = item.getDescription();
            audio.trackInfoScrollY = 0;
            audio.showingTrackInfo = true;
            audio.showDialog(2);
        }
}
