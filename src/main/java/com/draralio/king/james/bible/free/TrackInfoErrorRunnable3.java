/*
 * Runs on failure: it closes dialog 3 and shows a long toast saying the track info could not be
 * loaded.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

/** Closes the loading dialog and shows a failure toast. */
final class TrackInfoErrorRunnable3
  implements Runnable {
  final Audio83667 audio;

  TrackInfoErrorRunnable3(Audio83667 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    // Dialog 3 is removed first, so the toast appears without the dialog.
    this.audio.removeDialog(3);
    Toast.makeText(
            this.audio,
            R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG)
        .show();
  }
}
