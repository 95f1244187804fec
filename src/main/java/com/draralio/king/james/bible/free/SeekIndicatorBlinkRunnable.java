/*
 * Toggles the current-time text of an Audio83646 screen between visible and invisible, using
 * stopRequested as the phase flag.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class SeekIndicatorBlinkRunnable implements Runnable
{
  SeekIndicatorBlinkRunnable(Audio83646 activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    // With no text view, the flag is not flipped.
    if (activity.currentTimeText != null)
    {
      if (activity.stopRequested)
      {
        activity.currentTimeText.setVisibility(View.VISIBLE);
      }
      else
      {
        activity.currentTimeText.setVisibility(View.INVISIBLE);
      }
      // For example, false hides the text and becomes true, so the next run shows it.
      activity.stopRequested = !activity.stopRequested;
    }
  }

  final Audio83646 activity;
}
