/*
 * Callback of Audio83659's stream metadata lookup for one item. Metadata goes to postTrackInfo. An
 * error with code -3 or -1 keeps its text in lastBad7Html; other codes change nothing.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadListener2B implements PlaybackListener {

  final AudioItem item;
  final Audio83659 activity;

  TrackLoadListener2B(final Audio83659 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(StreamMetadata trackInfo) {
    this.activity.postTrackInfo(this.item, trackInfo);
  }

  @Override
  public final void onError(final String track, final int what) {
    switch (what) {
      case -3:
      case -1:
        this.activity.lastBad7Html = track;
        break;
      default:
        break;
    }
  }
}
