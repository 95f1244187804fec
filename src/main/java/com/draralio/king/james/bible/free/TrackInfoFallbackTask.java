package com.draralio.king.james.bible.free;

/**
 * Shows the info dialog with only title and location when fuller details cannot be loaded.
 */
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
    this.activity.clearTrackInfoTask();
    this.activity.scheduleListUpdate();
    this.activity.trackTitle = this.item.getTitle();
    // Fields are emptied so details from a previous track do not appear.
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackYear = "";
    this.activity.trackComment = "";
    this.activity.trackLocation = this.item.getUri();

    this.activity.buildTrackInfoText();

    this.activity.trackInfoShown = true;
    this.activity.showDialog(2);
  }
}
