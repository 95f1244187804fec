package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" progress dialog stops the running info task, drops the
 * pending request and removes the dialog.
 */
final class ProgressCancelListener3 implements DialogInterface.OnCancelListener {
   final Audio83612 audio;

   ProgressCancelListener3(Audio83612 audio) {
      this.audio = audio;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      // With no load task running, nothing more is needed than the dialog closing itself.
      if (audio.pendingLoadTask != null) {
         audio.pendingLoadTask.cancel(true);
         Audio83612.access$5300(audio);
         Audio83612.access$5000(audio);
         // removeDialog drops the managed dialog, so the next showDialog creates it afresh.
         audio.removeDialog(Audio83612.DLG_PROGRESS_LOADING);
      }
   }
}
