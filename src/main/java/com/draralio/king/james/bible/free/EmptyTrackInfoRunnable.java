/*
 * Shows track info built from the item alone: it removes dialog 3, clears pendingItem and
 * infoTask, takes the title and description from the item, blanks the artist, album, year and
 * shoutcast fields, and then shows dialog 2.
 */
package com.draralio.king.james.bible.free;

final class EmptyTrackInfoRunnable implements Runnable
{
    final Audio83640 activity;
    final AudioItem item;

    EmptyTrackInfoRunnable(Audio83640 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void run()
    {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.infoTask = null;

        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();

        // Resetting the scroll offset makes the new info open at the top rather than at the
        // previous dialog's saved position.
        this.activity.trackInfoScrollY = 0;

        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
