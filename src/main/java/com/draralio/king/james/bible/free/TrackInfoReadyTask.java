/*
 * Replaces the progress dialog with the track info dialog for the Audio83660 activity. It passes
 * the item and its stream metadata to setTrackInfo, builds the info text from them and marks the
 * info as shown before showing dialog 2.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoReadyTask implements Runnable {

  final AudioItem item;

  final StreamMetadata listener;

  final Audio83660 activity;

  TrackInfoReadyTask(final Audio83660 activity, final AudioItem item,
      final StreamMetadata listener) {
    this.activity = activity;
    this.item = item;
    this.listener = listener;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    // These fields must be set before buildTrackInfoText reads them.
    this.activity.setTrackInfo(this.item, this.listener);
    this.activity.buildTrackInfoText();
    this.activity.trackInfoShown = true;
    this.activity.showDialog(2);
    // The uri is checked after the dialog is shown.
    this.activity.isNewHtml(this.item.getUri());
  }
}
