package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Blink runnable: each run flips the time label between visible and invisible.
 */
final class DialogBlinkRunnable
implements Runnable
{
  final Audio83634 owner;
  
  DialogBlinkRunnable(Audio83634 owner)
  {
    this.owner = owner;
  }
  
  // Toggles the time label's visibility on each run.
  public final void run()
  {
    if (this.owner.timeCurrent != null)
    {
      if (this.owner.pendingTrackInfo) {
        // View.INVISIBLE keeps the label's space, so the layout does not shift.
        this.owner.timeCurrent.setVisibility(View.VISIBLE);
      } else {
        this.owner.timeCurrent.setVisibility(View.INVISIBLE);
      }
      // The flag records the next state to apply, so two runs bring the label back to where it
      // started.
      this.owner.pendingTrackInfo = (!this.owner.pendingTrackInfo);
    }
  }
}
