/*
 * If a track-info task is pending when the dialog is cancelled, it cancels it with interruption,
 * forgets the task and its item, and removes dialog 3. With no pending task it does nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
   final Audio83676 activity;

   CancelLoadListener2(Audio83676 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.pendingTask != null) {
         boolean mayInterrupt = true;
         this.activity.pendingTask.cancel(mayInterrupt);
         this.activity.pendingTask = null;
         this.activity.pendingItem = null;
         this.activity.removeDialog(3);
      }

   }
}
