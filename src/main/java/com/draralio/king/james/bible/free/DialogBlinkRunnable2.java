package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Blink runnable: each run flips the time label between visible and invisible.
 */
final class DialogBlinkRunnable2
implements Runnable
{
  final Audio83635 owner;
  
  DialogBlinkRunnable2(Audio83635 owner)
  {
    this.owner = owner;
  }
  
  // Toggles the time label's visibility on each run.
  public final void run()
  {
    if (this.owner.currentTimeView != null)
    {
      if (this.owner.showingStatus) {
        // View.INVISIBLE keeps the label's space, so the layout does not shift.
        this.owner.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.owner.currentTimeView.setVisibility(View.INVISIBLE);
      }
      // The flag holds the next state to apply, so the label alternates on every run.
      this.owner.showingStatus = (!this.owner.showingStatus);
    }
  }
}
