/*
 * Clears the activity's showingTrackInfo flag for any button of the dialog it listens to, since
 * which is never checked.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class OkClickListener2 implements DialogInterface.OnClickListener {
   final Audio83676 activity;

   OkClickListener2(Audio83676 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo=false;
   }
}
