/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message on the
 * activity.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorToastB implements Runnable {
   final Audio83675 activity;

   TrackInfoErrorToastB(Audio83675 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audio83675 context = this.activity;
      int messageId = R.string.unable_to_get_track_info;
      int duration = Toast.LENGTH_LONG;
      Toast.makeText(context, messageId, duration).show();
   }
}
