/*
 * Sends a track's loaded metadata to Audio83667.postTrackInfo and records certain error categories
 * in lastPageHtml.
 */
package com.draralio.king.james.bible.free;

/** Handles metadata and error callbacks for a track. */
final class PlaybackErrorListener
  implements PlaybackListener {
  final Audio83667 audio;
  final AudioItem item;

  PlaybackErrorListener(
      final Audio83667 audio,
      final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(final StreamMetadata metadata) {
    this.audio.postTrackInfo(this.item, metadata);
  }

  @Override
  public final void onError(final String category, final int errorType) {
    // Only errorType -1 and -3 store the category string; every other code leaves lastPageHtml
    // unchanged.
    switch (errorType) {
      case -3:
      case -1:
        this.audio.lastPageHtml = category;
        break;
    }

  }
}
