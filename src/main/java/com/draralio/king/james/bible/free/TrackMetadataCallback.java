/*
 * Fills the Audio83622 track-info fields from a TrackInfo result for one item and opens dialog 2.
 * The title and description come from the item; the artist, album and year come from the result.
 */
package com.draralio.king.james.bible.free;

final class TrackMetadataCallback implements TrackInfoListener4 
{

    TrackMetadataCallback(Audio83622 audio, AudioItem audioitem)
    {
        activity = audio;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audio83622.clearTrackInfo(activity);
        activity.trackTitle = item.getTitle();
        // A null result blanks the artist, album and year instead of failing, so the dialog still
        // opens with the item's own fields.
        if(trackinfo != null)
        {
            activity.trackArtist = trackinfo.getArtist();
            activity.trackAlbum = trackinfo.getAlbum();
            activity.trackYear = trackinfo.getYear();
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackShoutcast = "";
        activity.trackDescription = item.getDescription();
        Audio83622.updateTrackInfoView(activity);
        activity.showingTrackInfo = true;
        // Here the info state is reset after the fields are filled and just before the dialog
        // opens.
        Audio83622.resetInfoState(activity);
        activity.showDialog(2);
    }

    final Audio83622 activity;
    final AudioItem item;
}
