/*
 * Clears Audio83667.showingTrackInfo on any button click of its dialog; the which argument is
 * ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogOkListener2
  implements DialogInterface.OnClickListener {
  final Audio83667 audio;

  DialogOkListener2(Audio83667 audio) {
    this.audio = audio;
  }

  @Override
  public final void onClick(
      final DialogInterface dialog,
      final int which) {
    this.audio.showingTrackInfo = false;
  }
}
