package com.draralio.king.james.bible.free;

import android.widget.Toast;

/**
 * No item to show info for: closes the progress dialog and says the track info is unavailable.
 */
final class NullItemRunnable implements Runnable {
   final Audio83612 audio;

   NullItemRunnable(Audio83612 audio) {
      this.audio = audio;
   }

   @Override
   public void run() {
      // Removed rather than dismissed, so the next showDialog builds a fresh progress dialog.
      audio.removeDialog(Audio83612.DLG_PROGRESS_LOADING);
      Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
