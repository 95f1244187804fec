/*
 * If a track-info task is pending when the dialog is cancelled, it cancels that task with
 * interruption, forgets the task and its item, and removes dialog 3. With no pending task it does
 * nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
   final Audio83675 activity;

   CancelLoadListener(Audio83675 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.pendingInfoTask != null) {
         boolean mayInterrupt = true;
         this.activity.pendingInfoTask.cancel(mayInterrupt);
         this.activity.pendingInfoTask = null;
         this.activity.pendingTrackItem = null;
         this.activity.removeDialog(3);
      }

   }
}
