package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling the load dialog stops the pending task and clears its state.
 */
final class CancelLoadListener implements DialogInterface.OnCancelListener {
   final Audio83675 activity;

   CancelLoadListener(Audio83675 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // Nothing happens when no task is pending, so a repeated cancel is harmless.
      if(this.activity.pendingInfoTask != null) {
         boolean mayInterrupt = true;
         // Passing true lets a running worker thread be interrupted.
         this.activity.pendingInfoTask.cancel(mayInterrupt);
         Audio83675 resetOwner = this.activity;
         resetOwner.pendingInfoTask = null;
         Audio83675 loadOwner = this.activity;
         loadOwner.pendingTrackItem = null;
         this.activity.removeDialog(3);
      }

   }
}
