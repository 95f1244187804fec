/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, reading the offset when
 * it runs rather than when it is built.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {

  final ScrollView scrollView;
  final Audio83659 activity;

  ScrollToPositionTask2(final Audio83659 activity, final ScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
