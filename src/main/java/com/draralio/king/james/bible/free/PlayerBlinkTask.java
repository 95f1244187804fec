/*
 * Each run sets currentTimeView visible when flag is true and invisible when it is false, then
 * flips flag, so repeated runs blink the view. If the view is null, nothing changes, including
 * flag.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class PlayerBlinkTask implements Runnable {

  final Audio83659 activity;

  PlayerBlinkTask(final Audio83659 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (this.activity.currentTimeView != null) {
      if (this.activity.flag) {
        this.activity.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.activity.currentTimeView.setVisibility(View.INVISIBLE);
      }
      this.activity.flag = !this.activity.flag;
    }
  }
}
