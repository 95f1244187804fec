/*
 * Runs when the loading dialog is cancelled. It cancels the activity's pending task, allowing
 * interruption, clears and resets the track info, and removes dialog 3.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelLoadListener6 implements DialogInterface.OnCancelListener {
   final Audio83649 activity;

   CancelLoadListener6(Audio83649 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // With no pending task the cancel does nothing here, and dialog 3 is not removed by this
      // listener.
      if(this.activity.pendingTask != null) {
         this.activity.pendingTask.cancel(true);
         this.activity.clearTrackInfo();
         this.activity.resetTrackInfo();
         this.activity.removeDialog(3);
      }

   }
}
