package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears mShowingTrackInfo on the owning Audio83633, so it no longer counts
 * as showing.
 */
final class AudioDismissResetListener
implements DialogInterface.OnCancelListener
{
  final Audio83633 owner;
  
  AudioDismissResetListener(Audio83633 owner)
  {
    this.owner = owner;
  }
  
  public final void onCancel(DialogInterface dialog)
  {
    this.owner.mShowingTrackInfo = false;
  }
}
