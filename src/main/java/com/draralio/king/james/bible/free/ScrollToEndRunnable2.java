/*
 * Scrolls the given ScrollView to the vertical offset held in Audio83633's trackInfoScrollY, with
 * the horizontal offset at zero.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToEndRunnable2
implements Runnable
{
  final Audio83633 owner;
  final ScrollView scrollView;
  
  ScrollToEndRunnable2(Audio83633 owner, ScrollView scrollView)
  {
    this.owner = owner;
    this.scrollView = scrollView;
  }
  
  public final void run()
  {
    this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
  }
}
