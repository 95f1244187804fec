/*
 * Handles a finished track info lookup for Audio83660. It removes dialog 3, clears the lookup task
 * and fills the activity's track fields from the item and the returned info. It then builds the
 * info text, marks the info shown, schedules a list update and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

final class SecondaryTrackInfoLoadedListener implements TrackInfoListener4 {

  final Audio83660 activity;
  final AudioItem item;

  SecondaryTrackInfoLoadedListener(final Audio83660 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo info) {
    this.activity.removeDialog(3);
    this.activity.clearTrackInfoTask();
    this.activity.trackTitle = this.item.getTitle();
    // A null info gives empty artist, album and year; title and description still come from the item.
    if (info != null) {
      this.activity.trackArtist = info.getArtist();
      this.activity.trackAlbum = info.getAlbum();
      this.activity.trackYear = info.getYear();
    } else {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
    }
    // The comment field is always empty on this path.
    this.activity.trackComment = "";
    this.activity.trackLocation = this.item.getDescription();

    // Built only after every field is set, so the text reflects this item.
    this.activity.buildTrackInfoText();

    this.activity.trackInfoShown = true;
    this.activity.scheduleListUpdate();

    this.activity.showDialog(2);
  }
}
