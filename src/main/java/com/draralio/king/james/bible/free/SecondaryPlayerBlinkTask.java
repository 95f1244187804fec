/*
 * Each run makes blinkView visible if blinkVisible is true and invisible otherwise, then flips
 * blinkVisible, so repeated posting blinks the view. When the view is null, the flag is left
 * unchanged.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class SecondaryPlayerBlinkTask implements Runnable {

  final Audio83660 activity;

  SecondaryPlayerBlinkTask(final Audio83660 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (this.activity.blinkView != null) {
      if (this.activity.blinkVisible) {
        this.activity.blinkView.setVisibility(View.VISIBLE);
      } else {
        this.activity.blinkView.setVisibility(View.INVISIBLE);
      }
      this.activity.blinkVisible = !this.activity.blinkVisible;
    }
  }
}
