/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, for use when
 * fetching track info fails.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorRunnable13 implements Runnable {
   final Audio83649 activity;

   TrackInfoErrorRunnable13(Audio83649 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
