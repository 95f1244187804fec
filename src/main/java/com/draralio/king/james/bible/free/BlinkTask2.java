package com.draralio.king.james.bible.free;

/**
 * Blinks the current time label by flipping its visibility on each run.
 */
final class BlinkTask2 implements Runnable {
   final Audio83676 activity;

   BlinkTask2(Audio83676 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.currentTimeView != null) {
         if(this.activity.refreshing) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the label keeps its layout space while
            // hidden.
            this.activity.currentTimeView.setVisibility(0);
         } else {
            int visibility = 4;
            this.activity.currentTimeView.setVisibility(visibility);
         }

         boolean next;
         if(this.activity.refreshing) {
            next = false;
         } else {
            next = true;
         }

         // Toggling the flag makes the next run show the opposite visibility.
         this.activity.refreshing=next;
      }

   }
}
