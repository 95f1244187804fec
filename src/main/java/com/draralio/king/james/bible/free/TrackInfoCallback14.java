package com.draralio.king.james.bible.free;

/**
 * Fills the track info fields from the lookup result and shows dialog 2.
 */
final class TrackInfoCallback14 implements TrackInfoListener4
{
  TrackInfoCallback14(Audio83646 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  public final void a(TrackInfo info)
  {
    activity.removeDialog(3);
    Audio83646.resetTrackInfo(activity);
    activity.trackInfoTitle = item.c();

    // A null result leaves the artist, album and year fields as empty strings instead of null.
    if (info != null)
    {
      activity.trackInfoArtist = info.c();
      activity.trackInfoAlbum = info.d();
      activity.trackInfoYear = info.e();
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    // This path never has shoutcast data.
    activity.trackInfoShoutcast = "";
    activity.trackInfoSource = item.d();

    Audio83646.clearTrackViews(activity);
    activity.showingTrackInfo = true;
    Audio83646.refreshTrackInfoView(activity);
    activity.showDialog(2);
  }

  final Audio83646 activity;
  final AudioItem item;
}
