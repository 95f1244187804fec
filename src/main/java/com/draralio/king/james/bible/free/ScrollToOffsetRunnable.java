/*
 * Scrolls the view vertically to the Audio83645 screen's trackInfoScrollY, keeping x at 0. The
 * offset is read at run time.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable
{
  ScrollToOffsetRunnable(Audio83645 activity, ScrollView scrollView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  public final void run()
  {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }

  final Audio83645 activity;
  final ScrollView scrollView;
}
