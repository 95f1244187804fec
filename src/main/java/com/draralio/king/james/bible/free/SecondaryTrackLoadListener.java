/*
 * Forwards loaded stream metadata, together with the item it was made for, to the activity. Error
 * codes -3 and -1 record the track in failedTrackPath, and every other code is ignored.
 */
package com.draralio.king.james.bible.free;

final class SecondaryTrackLoadListener implements PlaybackListener {

  final AudioItem item;
  final Audio83660 activity;

  SecondaryTrackLoadListener(final Audio83660 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(StreamMetadata trackInfo) {
    this.activity.onStreamMetadataLoaded(this.item, trackInfo);
  }

  @Override
  public final void onError(final String track, final int what) {
    switch (what) {
      case -3:
      case -1:
        this.activity.failedTrackPath = track;
        break;
      default:
        break;
    }
  }
}
