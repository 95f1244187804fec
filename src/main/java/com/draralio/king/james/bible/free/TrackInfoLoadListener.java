/*
 * Fills the activity's track info fields when a TrackInfo lookup for one item finishes, then shows
 * dialog 2. The title and description always come from the item; artist, album and year come from
 * the result.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoLoadListener implements TrackInfoListener4
{
    final Audio83640 activity;
    final AudioItem item;

    TrackInfoLoadListener(Audio83640 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info)
    {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;

        this.activity.trackInfoTitle = this.item.getTitle();

        // A null result blanks artist, album and year, so values from a previously shown item do
        // not remain.
        if (info != null)
        {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        }
        else
        {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();

        this.activity.trackInfoScrollY = 0;

        this.activity.showingTrackInfo = true;
        // Clearing infoTask makes LoadCancelListener6 do nothing on a later cancel, since it acts
        // only when infoTask is non-null.
        this.activity.infoTask = null;
        this.activity.showDialog(2);
    }
}
