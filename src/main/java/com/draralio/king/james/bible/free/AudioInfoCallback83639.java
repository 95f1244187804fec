/*
 * Handles a finished track-info lookup for Audio83639 through the activity's static helpers. It
 * removes the loading dialog and copies the title and description from the item, plus artist,
 * album and year from the TrackInfo. It then clears the task and shows DIALOG_TRACK_INFO.
 */
package com.draralio.king.james.bible.free;

final class AudioInfoCallback83639 implements TrackInfoListener4 {
    final Audio83639 audio;
    final AudioItem item;

    AudioInfoCallback83639(Audio83639 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        audio.removeDialog(Audio83639.DIALOG_TRACK_INFO_LOADING);
        Audio83639.clearTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // With null info the three fields are set to empty strings, so the dialog never receives
        // nulls.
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
        Audio83639.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        Audio83639.clearInfoTask(audio);
        audio.showDialog(Audio83639.DIALOG_TRACK_INFO);
    }
}
