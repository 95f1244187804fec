/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked, whichever button
 * it is.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class PlaybackDialogClickListener implements DialogInterface.OnClickListener {

  final Audio83659 activity;

  PlaybackDialogClickListener(final Audio83659 activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    this.activity.showingTrackInfo = false;
  }
}
