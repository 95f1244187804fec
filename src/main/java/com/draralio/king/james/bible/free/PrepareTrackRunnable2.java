/*
 * Swaps dialog 3 for dialog 2 on an Audio83668. It posts the item's metadata, refreshes the track
 * info, marks it as showing, shows the dialog and finally calls fetchTrackInfo with the item's
 * uri.
 */
package com.draralio.king.james.bible.free;

/** Shows the track-info dialog for the given item and metadata. */
final class PrepareTrackRunnable2
  implements Runnable {
  final Audio83668 audio;
  final AudioItem item;
  final StreamMetadata trackInfo;

  PrepareTrackRunnable2(
      final Audio83668 audio,
      final AudioItem item,
      final StreamMetadata trackInfo) {
    this.audio = audio;
    this.item = item;
    this.trackInfo = trackInfo;
  }

  @Override
  public final void run() {
    this.audio.removeDialog(3);
    Audio83668.postTrackInfo(this.audio, this.item, this.trackInfo);
    // Runs after postTrackInfo, so it works on the metadata just posted.
    Audio83668.refreshTrackInfo(this.audio);
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    // Called only after dialog 2 has been requested.
    Audio83668.fetchTrackInfo(this.audio, this.item.getUri());
  }
}
