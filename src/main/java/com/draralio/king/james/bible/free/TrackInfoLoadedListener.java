package com.draralio.king.james.bible.free;

/**
 * Fills the activity's track details from loaded info and opens the info dialog.
 */
final class TrackInfoLoadedListener implements TrackInfoListener4 {

  final Audio83659 activity;
  final AudioItem item;

  TrackInfoLoadedListener(final Audio83659 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo info) {
    // Dialog 3 is dropped before dialog 2 is shown.
    this.activity.removeDialog(3);
    this.activity.clearTrackInfoTask();
    this.activity.trackTitle = this.item.getTitle();
    // A null info leaves artist, album and year empty while title and location still come from the
    // item.
    if (info != null) {
      this.activity.trackArtist = info.getArtist();
      this.activity.trackAlbum = info.getAlbum();
      this.activity.trackYear = info.getYear();
    } else {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
    }
    this.activity.trackComment = "";
    this.activity.trackLocation = this.item.getUri();

    // Must run after every field is set, since it reads them to build the text.
    this.activity.buildTrackInfoText();

    this.activity.trackInfoShown = true;
    this.activity.scheduleListUpdate();

    this.activity.showDialog(2);
  }
}
