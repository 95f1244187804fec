/*
 * Toggles the activity's current-time label between visible and invisible on each run, using the
 * activity's refreshing flag as the phase.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class BlinkTask2 implements Runnable {
   final Audio83676 activity;

   BlinkTask2(Audio83676 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // With no label nothing changes, not even the flag.
      if(this.activity.currentTimeView != null) {
         if(this.activity.refreshing) {
            // View.INVISIBLE keeps the label's layout space while hidden.
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            int visibility = View.INVISIBLE;
            this.activity.currentTimeView.setVisibility(visibility);
         }

         // The flag is flipped so the next run takes the other branch: true shows the label and
         // stores false, while false hides it and stores true.
         boolean next;
         if(this.activity.refreshing) {
            next = false;
         } else {
            next = true;
         }

         this.activity.refreshing=next;
      }

   }
}
