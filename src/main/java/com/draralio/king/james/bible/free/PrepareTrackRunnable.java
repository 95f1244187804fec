/*
 * On the UI thread, replaces dialog 3 with dialog 2. First it fills the track info through
 * showStreamInfo, then it resets the scroll offset and marks track info as showing, and last it
 * calls isDifferentFromLast for the item's uri.
 */
package com.draralio.king.james.bible.free;

/** Shows the track-info dialog for the given item and metadata. */
final class PrepareTrackRunnable
  implements Runnable {
  final Audio83667 audio;
  final AudioItem item;
  final StreamMetadata trackInfo;

  PrepareTrackRunnable(
      final Audio83667 audio,
      final AudioItem item,
      final StreamMetadata trackInfo) {
    this.audio = audio;
    this.item = item;
    this.trackInfo = trackInfo;
  }

  @Override
  public final void run() {
    this.audio.removeDialog(3);
    this.audio.showStreamInfo(this.item, this.trackInfo);
    // Reset to 0 before showDialog(2), so ScrollPlayerRunnable, which reads this field, scrolls
    // the new info to the top.
    this.audio.trackInfoScrollY = 0;
    // Set before showDialog(2); the dialog listeners clear it on cancel or click.
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    this.audio.isDifferentFromLast(this.item.getUri());
  }
}
