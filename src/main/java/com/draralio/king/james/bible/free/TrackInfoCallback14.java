/*
 * Receives fetched track info for one item on an Audio83646 screen, closes dialog 3 and opens info
 * dialog 2. Title and description come from the item. Artist, album and year come from info, or
 * are empty strings when info is null.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoCallback14 implements TrackInfoListener4
{
  TrackInfoCallback14(Audio83646 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  public final void onTrackInfo(TrackInfo info)
  {
    activity.removeDialog(3);
    activity.pendingItem = null;
    activity.trackInfoTitle = item.getTitle();

    if (info != null)
    {
      activity.trackInfoArtist = info.getArtist();
      activity.trackInfoAlbum = info.getAlbum();
      activity.trackInfoYear = info.getYear();
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    // The shoutcast field is cleared on every call, whether or not info is null.
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();

    // A reset to 0 makes the ScrollToOffsetRunnableB target the top of the dialog.
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    // Clearing the task means a later cancel of dialog 3 finds nothing to stop.
    activity.pendingInfoTask = null;
    activity.showDialog(2);
  }

  final Audio83646 activity;
  final AudioItem item;
}
