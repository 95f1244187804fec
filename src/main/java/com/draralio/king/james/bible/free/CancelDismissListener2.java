/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, as
 * OkClickListener2 does on a button press.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelDismissListener2 implements DialogInterface.OnCancelListener {
   final Audio83676 activity;

   CancelDismissListener2(Audio83676 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo=false;
   }
}
