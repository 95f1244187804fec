package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog: the dialog no longer counts as showing.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {
   final Audio83612 audio;

   InfoCancelListener(Audio83612 audio) {
      this.audio = audio;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      // Only the flag is reset; the stored track info fields stay as they were.
      audio.showingTrackInfo = false;
   }
}
