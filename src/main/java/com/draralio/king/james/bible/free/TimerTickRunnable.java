package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Ticked by the screen's ProgressTicker while playback is paused: makes the current-time view
 * blink by switching it between shown and hidden on each run.
 */
final class TimerTickRunnable implements Runnable {
   final Audio83612 audio;

   TimerTickRunnable(Audio83612 audio) {
      this.audio = audio;
   }

   @Override
   public void run() {
      // The phase comes from the view's own visibility, not from a flag. A GONE view counts as
      // hidden and is made VISIBLE.
      if (audio.timeCurrentView != null) {
         // INVISIBLE keeps the layout space, so the view blinks without shifting.
         if (audio.timeCurrentView.getVisibility() == View.VISIBLE)
            audio.timeCurrentView.setVisibility(View.INVISIBLE);
         else
            audio.timeCurrentView.setVisibility(View.VISIBLE);
      }
   }
}
