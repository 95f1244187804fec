/*
 * Scrolls a ScrollView to Audio83667.trackInfoScrollY. The field is read at run time, so any value
 * set after construction is used.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

/** Scrolls the player track-info view to its saved position. */
final class ScrollPlayerRunnable
  implements Runnable {
  final Audio83667 audio;
  final ScrollView scrollView;

  ScrollPlayerRunnable(
      final Audio83667 audio,
      final ScrollView scrollView) {
    this.audio = audio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    // Only the vertical position is restored; x is always 0.
    this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
