/*
 * Shows the track info dialog when no details were fetched. It uses only the item's title and
 * description, sets artist, album, year and shoutcast to empty strings, and clears the pending
 * lookup state. The scroll offset is reset to 0 so that ScrollToPositionTask2 starts the view at
 * the top.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoFallbackTask implements Runnable {

  final AudioItem item;
  final Audio83659 activity;

  TrackInfoFallbackTask(final Audio83659 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    this.activity.gettingTrackInfoItem = null;
    this.activity.trackInfoTask = null;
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
}
