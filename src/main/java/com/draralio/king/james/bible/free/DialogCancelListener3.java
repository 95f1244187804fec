/*
 * Clears Audio83667.showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogCancelListener3
  implements DialogInterface.OnCancelListener {
  final Audio83667 audio;

  DialogCancelListener3(Audio83667 audio) {
    this.audio = audio;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    this.audio.showingTrackInfo = false;
  }
}
