/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. Unlike the
 * other track info paths, it leaves the lookup fields as they are.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable {

  final Audio83659 activity;

  UnableToGetTrackInfoTask(final Audio83659 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
  }
}
