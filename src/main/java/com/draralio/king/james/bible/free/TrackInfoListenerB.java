/*
 * Fills the host's track info fields when info arrives for one item, then opens dialog 2. The
 * title comes from the item, and artist, album and year come from the info, or are empty when it
 * is null. The item's description goes to trackInfoUrl.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoListenerB implements TrackInfoListener4 {
    
    final Audio83624 host;
    final AudioItem item;
    
    TrackInfoListenerB(Audio83624 host, AudioItem item) {
        this.host = host;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        host.removeDialog(3);
        host.clearTrackInfoFields();
        host.trackInfoTitle = item.getTitle();
        // A null info still leads to the dialog, just with those three fields blank.
        if (info != null) {
            host.trackInfoArtist = info.getArtist();
            host.trackInfoAlbum = info.getAlbum();
            host.trackInfoYear = info.getYear();
        } else {
            host.trackInfoArtist = "";
            host.trackInfoAlbum = "";
            host.trackInfoYear = "";
        }
        host.trackInfoShoutcast = "";
        host.trackInfoUrl = item.getDescription();
        host.prepareTrackInfoDialog();
        host.showingTrackInfo = true;
        host.resetTrackInfoState();
        host.showDialog(2);
    }
    
}
