/*
 * Scrolls a ScrollView to Audio83666.trackInfoScrollY. The field is read when the runnable runs,
 * not when it is built.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

/** Scrolls the track-info view to its saved position. */
final class PlaybackScrollRunnable
  implements Runnable {
  final Audio83666 audio;
  final ScrollView scrollView;

  PlaybackScrollRunnable(
      final Audio83666 audio,
      final ScrollView scrollView) {
    this.audio = audio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    // x stays 0; only the vertical offset is restored.
    this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
