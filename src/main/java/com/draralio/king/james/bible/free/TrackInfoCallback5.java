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
    // Closes the loading dialog first so only the info dialog remains.
    this.audio.removeDialog(3);
    Audio83667.clearTrackInfo(this.audio);
    this.audio.trackInfoTitle = this.item.c();
    // A null result still opens the dialog, with empty artist, album and year.
    if (trackInfo != null) {
      this.audio.trackInfoArtist = trackInfo.c();
      this.audio.trackInfoAlbum = trackInfo.d();
      this.audio.trackInfoYear = trackInfo.e();
    } else {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }

    // Always blank here, unlike the metadata path.
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoUrl = this.item.d();
    Audio83667.updateDisplay(this.audio);
    this.audio.showingTrackInfo = true;
    Audio83667.resetTrackInfo(this.audio);
    this.audio.showDialog(2);
  }
}
