/*
 * Cancelling the dialog stops any track-info task on the owning Audio83634, interrupting it if
 * running. It then resets and clears the owner's track-info state and removes dialog 3. With no
 * task it does nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class TaskCancelDialogListener2
implements DialogInterface.OnCancelListener
{
  final Audio83634 owner;
  
  TaskCancelDialogListener2(Audio83634 owner)
  {
    this.owner = owner;
  }
  
  public final void onCancel(DialogInterface dialog)
  {
    if (this.owner.trackInfoTask != null)
    {
      this.owner.trackInfoTask.cancel(true);
      Audio83634.resetTrackInfo(this.owner);
      Audio83634.clearTrackInfo(this.owner);
      this.owner.removeDialog(3);
    }
  }
}
