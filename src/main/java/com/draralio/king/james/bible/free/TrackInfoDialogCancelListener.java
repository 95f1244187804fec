/*
 * If a track info lookup is running, cancelling the dialog interrupts it and clears the task and
 * its item before removing dialog 3. Without a task, nothing happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class TrackInfoDialogCancelListener implements DialogInterface.OnCancelListener {

  final Audio83659 activity;

  TrackInfoDialogCancelListener(final Audio83659 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    if (this.activity.trackInfoTask != null) {
      this.activity.trackInfoTask.cancel(true);
      this.activity.trackInfoTask = null;
      this.activity.gettingTrackInfoItem = null;
      this.activity.removeDialog(3);
    }
  }
}
