/*
 * Shows dialog 2 using only the item's own title and description. It removes dialog 3, clears the
 * pending item and task, blanks artist, album, year and shoutcast, and resets scroll to the top.
 * It sets showingTrackInfo before calling showDialog.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoDialogRunnable implements Runnable
{
    final Audio83671 audio;
    final AudioItem item;

    TrackInfoDialogRunnable(Audio83671 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run()
    {
        // Show basic info from item only
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.pendingTask = null;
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
