/*
 * Clears the activity's showingTrackInfo flag for any button of the dialog it listens to, since
 * which is never checked.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
   final Audio83675 activity;

   OkClickListener(Audio83675 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo=false;
   }
}
