package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * OK on the track info dialog: the dialog no longer counts as showing.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {
   final Audio83612 audio;

   InfoOkListener(Audio83612 audio) {
      this.audio = audio;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Only the flag changes; the stored track info fields are kept.
      audio.showingTrackInfo = false;
   }
}
