package com.draralio.king.james.bible.free;

/**
 * Shows the basic track info dialog with only the title and source of the item.
 */
final class TrackReadyRunnable implements Runnable
{
  TrackReadyRunnable(Audio83646 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  public final void run()
  {
    this.activity.removeDialog(3);
    Audio83646.resetTrackInfo(this.activity);
    // The view is refreshed before the fields are filled, so it shows the reset state;
    // clearTrackViews runs after the new values are set.
    Audio83646.refreshTrackInfoView(this.activity);
    this.activity.trackInfoTitle = this.item.c();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoSource = this.item.d();
    Audio83646.clearTrackViews(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }

  final Audio83646 activity;
  final AudioItem item;
}
