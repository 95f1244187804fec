/*
 * Scrolls the given ScrollView to the vertical offset held in Audio83634's trackInfoScrollY, with
 * the horizontal offset at zero.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollViewRunnable2
implements Runnable
{
  final Audio83634 owner;
  final ScrollView scrollView;
  
  ScrollViewRunnable2(Audio83634 owner, ScrollView scrollView)
  {
    this.owner = owner;
    this.scrollView = scrollView;
  }
  
  public final void run()
  {
    this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
  }
}
