/*
 * Resets the host's track info state and fills the title from the item. It blanks artist, album,
 * year and shoutcast, then prepares the dialog, marks it as showing and opens dialog 2.
 */
package com.draralio.king.james.bible.free;

/**
 * Shows the info dialog with only the item's title and description.
 */
final class ShowTrackInfoRunnableB implements Runnable {
    
    final Audio83624 host;
    final AudioItem item;

    ShowTrackInfoRunnableB(Audio83624 host, AudioItem item) {
        this.host = host;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Removing dialog 3 first means it is rebuilt, not reused, the next time it is shown.
        host.removeDialog(3);
        host.clearTrackInfoFields();
        host.resetTrackInfoState();
        host.trackInfoTitle = item.getTitle();
        host.trackInfoArtist = "";
        host.trackInfoAlbum = "";
        host.trackInfoYear = "";
        host.trackInfoShoutcast = "";
        host.trackInfoUrl = item.getDescription();
        host.prepareTrackInfoDialog();
        host.showingTrackInfo = true;
        host.showDialog(2);
    }
    
}
