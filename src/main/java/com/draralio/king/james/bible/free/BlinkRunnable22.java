package com.draralio.king.james.bible.free;

import android.view.View;

/** Toggles the current-time view's visibility on each run so it blinks. */
final class BlinkRunnable22
  implements Runnable {
    final Audio83668 audio;

    BlinkRunnable22(Audio83668 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    if (this.audio.currentTimeView != null) {
      if (this.audio.pendingFlag) {
        this.audio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        // View.INVISIBLE keeps the layout space so the row does not shift while blinking.
        this.audio.currentTimeView.setVisibility(View.INVISIBLE);
      }

      // The flag flips on each run, so the view alternates between visible and invisible.
      this.audio.pendingFlag = !this.audio.pendingFlag;
    }
  }
}
