/*
 * Turns a finished track-info lookup into dialog state on Audio83638. It closes dialog 3, clears
 * the pending item and info task, and fills the trackInfo fields from the item and the optional
 * TrackInfo. It then resets the scroll offset and opens dialog 2.
 */
package com.draralio.king.james.bible.free;

final class AudioInfoCallback implements TrackInfoListener4 {
        final Audio83638 audio;
        final AudioItem item;

        AudioInfoCallback(Audio83638 audio, AudioItem item) {
                this.audio = audio;
                this.item = item;
        }

        @Override
        public void onTrackInfo(TrackInfo info) {
            audio.removeDialog(3);
            audio.pendingItem = null;
            audio.trackInfoTitle = item.getTitle();
            // A null info still opens the dialog. Artist, album and year become empty strings
            // rather than nulls.
            if (info != null) {
                audio.trackInfoArtist = info.getArtist();
                audio.trackInfoAlbum = info.getAlbum();
                audio.trackInfoYear = info.getYear();
            } else {
                audio.trackInfoArtist = "";
                audio.trackInfoAlbum = "";
                audio.trackInfoYear = "";
            }
            audio.trackInfoShoutcast = "";
            audio.trackInfoDescription = item.getDescription();
            audio.trackInfoScrollY = 0;
            audio.showingTrackInfo = true;
            audio.infoTask = null;
            audio.showDialog(2);
        }
}
