/*
 * Receives the track info looked up for one item and shows it in dialog 2 after removing dialog 3.
 * The title and description come from the item, and the artist, album and year come from the info;
 * the shoutcast field is always blanked, and progress stops just before the dialog opens.
 */
package com.draralio.king.james.bible.free;

final class AudioTrackInfoCallback implements TrackInfoListener4 {
    final Audio83625 audio;
    final AudioItem item;
    AudioTrackInfoCallback(Audio83625 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }
    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        Audio83625.resetTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with these three fields left blank rather than
        // failing.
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
        audio.clearTrackInfo();
        audio.showingTrackInfo = true;
        Audio83625.stopProgress(audio);
        audio.showDialog(2);
    }
}
