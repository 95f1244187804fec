package com.draralio.king.james.bible.free;

/**
 * Shows Audio83662's track info dialog for an item whose stream metadata has been fetched.
 */
final class TrackInfoPostRunnable implements Runnable {
  final Audio83662 audio;
  final AudioItem item;
  final StreamMetadata metadata;

  TrackInfoPostRunnable(Audio83662 audio, AudioItem item, StreamMetadata metadata) {
    this.audio = audio;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public void run() {
    // The progress dialog goes before the info dialog shows, so the two never show together.
    this.audio.removeDialog(3);
    this.audio.setTrackInfo(this.item, this.metadata);
    // A new item starts at the top of its text, not at the last saved offset.
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    // This runs after the dialog is requested, and any result it returns is ignored.
    this.audio.isNewHtml(this.item.getUri());
  }
}
