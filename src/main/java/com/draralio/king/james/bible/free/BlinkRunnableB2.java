/*
 * Each run switches the Audio83650 current-time view between visible and invisible, with hasHeader
 * holding the phase, so posting it repeatedly makes the time blink.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class BlinkRunnableB2 implements Runnable {
   final Audio83650 activity;

   BlinkRunnableB2(Audio83650 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // While the view is null nothing happens, and hasHeader is not flipped either.
      if(this.activity.currentTimeView != null) {
         if(this.activity.hasHeader) {
            // View.INVISIBLE keeps the layout space, so the text does not shift.
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         // hasHeader is inverted after use: a run that shows the view leaves it false, so the next
         // run hides the view.
         boolean wasShown = this.activity.hasHeader;
         boolean toggled = false;
         if(!wasShown) {
            toggled = true;
         }

         this.activity.hasHeader = toggled;
      }

   }
}
