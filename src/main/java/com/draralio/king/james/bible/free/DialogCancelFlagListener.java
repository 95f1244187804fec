/*
 * Clears showingTrackInfo on an Audio83646 screen when a dialog with this listener is cancelled,
 * for example by the back key.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogCancelFlagListener implements DialogInterface.OnCancelListener
{
  DialogCancelFlagListener(Audio83646 activity)
  {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog)
  {
    activity.showingTrackInfo = false;
  }

  final Audio83646 activity;
}
