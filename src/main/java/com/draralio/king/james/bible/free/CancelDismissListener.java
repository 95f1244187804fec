/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, as
 * OkClickListener does on a button press.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
   final Audio83675 activity;

   CancelDismissListener(Audio83675 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo=false;
   }
}
