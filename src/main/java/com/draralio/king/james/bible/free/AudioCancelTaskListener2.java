/*
 * Cancelling the dialog stops any track-info loader on the owning Audio83633, interrupting it if
 * running. It then clears the owner's loader and item references and removes dialog 3. With no
 * loader it does nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class AudioCancelTaskListener2
implements DialogInterface.OnCancelListener
{
  final Audio83633 owner;
  
  AudioCancelTaskListener2(Audio83633 owner)
  {
    this.owner = owner;
  }
  
  public final void onCancel(DialogInterface dialog)
  {
    if (this.owner.trackInfoLoader != null)
    {
      this.owner.trackInfoLoader.cancel(true);
      Audio83633.clearTrackInfoLoader(this.owner);
      Audio83633.clearTrackInfoItem(this.owner);
      this.owner.removeDialog(3);
    }
  }
}
