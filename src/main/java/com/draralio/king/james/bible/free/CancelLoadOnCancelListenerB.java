/*
 * On cancel of the info-loading dialog on an Audio83646 screen, this stops the pending track info
 * task and removes dialog 3.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelLoadOnCancelListenerB implements DialogInterface.OnCancelListener
{
  CancelLoadOnCancelListenerB(Audio83646 activity)
  {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog)
  {
    if (activity.pendingInfoTask != null)
    {
      activity.pendingInfoTask.cancel(true);
      // Clearing both fields marks that no track info request is outstanding. With no pending
      // task, the whole cancel does nothing.
      activity.pendingInfoTask = null;
      activity.pendingItem = null;
      activity.removeDialog(3);
    }
  }

  final Audio83646 activity;
}
