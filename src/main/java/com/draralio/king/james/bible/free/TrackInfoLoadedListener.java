/*
 * Handles a completed track info lookup for Audio83659. Artist, album and year come from the info,
 * or are empty when it is null. Title and description come from the item, and shoutcast is always
 * empty. It resets trackInfoScrollY to 0, marks the info as shown, clears the lookup task and then
 * shows dialog 2.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoLoadedListener implements TrackInfoListener4 {

  final Audio83659 activity;
  final AudioItem item;

  TrackInfoLoadedListener(final Audio83659 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo info) {
    this.activity.removeDialog(3);
    this.activity.gettingTrackInfoItem = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    if (info != null) {
      this.activity.trackInfoArtist = info.getArtist();
      this.activity.trackInfoAlbum = info.getAlbum();
      this.activity.trackInfoYear = info.getYear();
    } else {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();

    // With the offset at 0, ScrollToPositionTask2 scrolls the info view to the top.
    this.activity.trackInfoScrollY = 0;

    this.activity.showingTrackInfo = true;
    this.activity.trackInfoTask = null;

    this.activity.showDialog(2);
  }
}
