package com.draralio.king.james.bible.free;

// Listener for track info
final class TrackInfoListenerB implements TrackTagsListener {
    final Audio83651 audio;
    final AudioItem item;

    TrackInfoListenerB(Audio83651 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReady(TrackTags info) {
        audio.removeDialog(3); // DIALOG_PROGRESS
        Audio83651.access$5000(audio);
        
        audio.trackInfoTitle = item.getTitle();
        
        // When info is null, artist, album and year are set to empty strings so the dialog still
        // shows.
        if (info != null ) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        Audio83651.access$4600(audio);
        // The flag is set before showDialog, and access$5300 runs between them.
        audio.showingTrackInfo = true;
        
        Audio83651.access$5300(audio);
        audio.showDialog(2); // DIALOG_TRACK_INFO
    }
}
