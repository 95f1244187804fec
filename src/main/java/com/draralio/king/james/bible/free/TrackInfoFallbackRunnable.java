/*
 * Fallback for an Audio83667 item. It closes dialog 3, clears pendingItem and currentTask, and
 * fills track info with only the item's title and description. Then it resets the scroll, marks
 * info as showing and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

/** Shows the track-info dialog without extra metadata. */
final class TrackInfoFallbackRunnable
  implements Runnable {
  final Audio83667 audio;
  final AudioItem item;

  TrackInfoFallbackRunnable(
      final Audio83667 audio,
      final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run() {
    this.audio.removeDialog(3);
    this.audio.pendingItem = null;
    // Cleared here, so a later cancel on the dialog finds no task.
    this.audio.currentTask = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    // Artist, album, year and shoutcast are set to empty strings, which overwrites any values from
    // an earlier track.
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    // Reset so ScrollPlayerRunnable scrolls the new dialog to the top.
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
