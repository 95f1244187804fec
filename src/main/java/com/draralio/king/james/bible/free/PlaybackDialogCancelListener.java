/*
 * When the dialog is cancelled, this listener clears the activity's showingTrackInfo flag, so the
 * track info is no longer marked as shown.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class PlaybackDialogCancelListener implements DialogInterface.OnCancelListener {

  final Audio83659 activity;

  PlaybackDialogCancelListener(final Audio83659 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    this.activity.showingTrackInfo = false;
  }
}
