package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of the track info view; x stays 0.
 */
final class ScrollToBottomRunnable2 implements Runnable {
   final Audio83612 audio;
   final ScrollView scrollView;

   ScrollToBottomRunnable2(Audio83612 audio, ScrollView scrollView) {
      this.audio = audio;
      this.scrollView = scrollView;
   }

   @Override
   public void run() {
      // trackInfoScrollY is read at run time, so the latest saved offset is used.
      scrollView.scrollTo(0, audio.trackInfoScrollY);
   }
}
