/*
 * On cancel, interrupts and drops Audio83667's currentTask, clears pendingItem and removes dialog
 * 3. If no task is running, nothing happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class LoadingCancelListener
  implements DialogInterface.OnCancelListener {
    final Audio83667 audio;

    LoadingCancelListener(Audio83667 audio) {
    this.audio = audio;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    if (this.audio.currentTask != null) {
      // cancel(true) allows the running task to be interrupted; the task is then forgotten so that
      // later callbacks see no current task.
      this.audio.currentTask.cancel(true);
      this.audio.currentTask = null;
      this.audio.pendingItem = null;
      this.audio.removeDialog(3);
    }
  }
}
