/*
 * Scrolls the given view to the left edge at the activity's trackInfoScrollY, read when the task
 * runs rather than when it was built, so a value changed after posting still applies.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionTask5 implements Runnable {
   final Audio83675 activity;
   final ScrollView scrollView;

   ScrollToPositionTask5(Audio83675 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      ScrollView view = this.scrollView;
      int x = 0;
      int y = this.activity.trackInfoScrollY;
      view.scrollTo(x, y);
   }
}
