/*
 * Fills the Audio83669 track-info fields from the item alone and opens dialog 2. First it removes
 * dialog 3 and clears pendingItem and loadTask, so no load is treated as still running.
 */
package com.draralio.king.james.bible.free;

final class PrepareTrackTask22
    implements Runnable
{
    final Audio83669 audio;
    final AudioItem item;

    PrepareTrackTask22(Audio83669 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.loadTask = null;
        audio.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked rather than kept, so nothing from an
        // earlier track carries into the dialog.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // ScrollToPositionTask22 reads this offset, so the dialog opens scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
