/*
 * Button click handler that sets showingTrackInfo to false, the same reset DialogCancelListener12
 * performs when a dialog is cancelled.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogDismissListener4 implements DialogInterface.OnClickListener {
   final Audio83649 activity;

   DialogDismissListener4(Audio83649 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
