/*
 * Clears showingTrackInfo on an Audio83645 screen on any button click of the dialog; the which
 * value is not used.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener
{
  DismissOnClickListener(Audio83645 activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    activity.showingTrackInfo = false;
  }

  final Audio83645 activity;
}
