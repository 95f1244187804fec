/*
 * When a dialog using this listener is cancelled on an Audio83645 screen and a loadTask exists, it
 * cancels that task with interruption, runs two screen helpers and removes dialog 3.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelLoadOnCancelListener implements DialogInterface.OnCancelListener
{
  CancelLoadOnCancelListener(Audio83645 activity)
  {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog)
  {
    // With no loadTask nothing happens, and dialog 3 is not removed here.
    if (activity.loadTask != null)
    {
      activity.loadTask.cancel(true);
      Audio83645.access$5300(activity);
      Audio83645.access$5000(activity);
      activity.removeDialog(3);
    }
  }

  final Audio83645 activity;
}
