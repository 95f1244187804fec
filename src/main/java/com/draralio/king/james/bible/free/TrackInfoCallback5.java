/*
 * Receives the lookup result for one Audio83667 item. It closes dialog 3, fills the track-info
 * fields from the item and the TrackInfo, marks info as showing, clears the task and pending item,
 * and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoCallback5
  implements TrackInfoListener4 {
  final Audio83667 audio;
  final AudioItem item;

  TrackInfoCallback5(
      final Audio83667 audio,
      final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
    this.audio.removeDialog(3);
    this.audio.pendingItem = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    // A null trackInfo still shows the dialog, with empty artist, album and year strings instead
    // of null.
    if (trackInfo != null) {
      this.audio.trackInfoArtist = trackInfo.getArtist();
      this.audio.trackInfoAlbum = trackInfo.getAlbum();
      this.audio.trackInfoYear = trackInfo.getYear();
    } else {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }

    // Always empty on this path; only title and description come from the item.
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    // Cleared before showDialog(2), so a later cancel finds no task to stop.
    this.audio.currentTask = null;
    this.audio.showDialog(2);
  }
}
