/*
 * Opens info dialog 2 for an item without fetched metadata on an Audio83646 screen. It closes
 * dialog 3 and fills only title and description; artist, album, year and shoutcast are empty
 * strings.
 */
package com.draralio.king.james.bible.free;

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
    // Clearing both pending fields means a later cancel of dialog 3 finds no task and does
    // nothing.
    this.activity.pendingItem = null;
    this.activity.pendingInfoTask = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }

  final Audio83646 activity;
  final AudioItem item;
}
