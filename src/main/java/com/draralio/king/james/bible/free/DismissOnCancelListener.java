/*
 * Clears showingTrackInfo on an Audio83645 screen when a dialog using this listener is cancelled,
 * such as by back.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener
{
  DismissOnCancelListener(Audio83645 activity)
  {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog)
  {
    activity.showingTrackInfo = false;
  }

  final Audio83645 activity;
}
