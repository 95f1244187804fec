/*
 * Scrolls the given ScrollView to x 0 and y trackInfoScrollY, reading the activity's value when
 * the runnable runs, not when it is created.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
   final Audio83649 activity;
   final ScrollView scrollView;

   ScrollRunnable2(Audio83649 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      ScrollView view = this.scrollView;
      int scrollY = this.activity.trackInfoScrollY;
      view.scrollTo(0, scrollY);
   }
}
