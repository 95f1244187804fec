/*
 * Scrolls the given view to the Audio83646 screen's trackInfoScrollY with x fixed at 0. The value
 * is read when run.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToOffsetRunnableB implements Runnable
{
  ScrollToOffsetRunnableB(Audio83646 activity, ScrollView scrollView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  public final void run()
  {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }

  final Audio83646 activity;
  final ScrollView scrollView;
}
