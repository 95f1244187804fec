/*
 * Clears showingTrackInfo on an Audio83646 screen when any button of the dialog is clicked; which
 * is ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogClickFlagListener implements DialogInterface.OnClickListener
{
  DialogClickFlagListener(Audio83646 activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    activity.showingTrackInfo = false;
  }

  final Audio83646 activity;
}
