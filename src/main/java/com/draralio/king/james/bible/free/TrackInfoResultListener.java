/*
 * Fills Audio83671's track-info fields from the item and the received TrackInfo, then swaps dialog
 * 3 for dialog 2. Along the way it clears pendingItem and pendingTask, resets scroll to 0 and sets
 * showingTrackInfo.
 */
package com.draralio.king.james.bible.free;

/** Shows the track info dialog once the track info has been received. */
final class TrackInfoResultListener implements TrackInfoListener4
{
    final Audio83671 audio;
    final AudioItem item;

    TrackInfoResultListener(Audio83671 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info)
    {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null info still shows the dialog, with artist, album and year set to empty strings.
        // Title and description always come from the item.
        if (info != null)
        {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        }
        else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Shoutcast is blanked on both paths, so this dialog never shows a shoutcast value.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTask = null;
        audio.showDialog(2);
    }
}
