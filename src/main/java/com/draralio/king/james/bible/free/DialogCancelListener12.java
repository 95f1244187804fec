/*
 * Sets showingTrackInfo to false when the dialog this listener is attached to is cancelled.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogCancelListener12 implements DialogInterface.OnCancelListener {
   final Audio83649 activity;

   DialogCancelListener12(Audio83649 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
